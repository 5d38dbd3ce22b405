package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.Backend;

/** Booking a stay: rooms and dates, promo codes, extras, guest details and payment. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    /** "dd-MM-yyyy" of today plus some days. */
    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    static String text(Activity a, int id) {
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
        Hotel_Booking_v2 a = Robolectric.buildActivity(Hotel_Booking_v2.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_room);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return a;
    }

    /** A row of a list, the list laid out tall enough to hold every row. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 600, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a quantity in a room row's spinner, as a user does. */
    static void pickRooms(Hotel_Booking_v2 a, int position, int quantity) {
        RecyclerView list = a.findViewById(R.id.rv_room);
        ((Spinner) row(list, position).findViewById(R.id.spinner_room_qty)).setSelection(quantity);
        TestApp.idleUntil(() -> a.findViewById(R.id.btnBook).getVisibility() == View.VISIBLE);
    }

    /** The first room row's shown price. */
    static String price(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0) == null ? ""
                : ((TextView) row(list, 0).findViewById(R.id.txtOriginalPrice)).getText().toString();
    }

    static JSONObject lastBooking() throws Exception {
        JSONArray bookings = Backend.data().getJSONArray("bookings");
        return bookings.getJSONObject(bookings.length() - 1);
    }

    @Test
    public void bookAStayWithExtrasAndPayOnline() throws Exception {
        TestApp.signIn();
        Hotel_Booking_v2 rooms = rooms("101", "Vinters Bukit Bintang", day(10), day(11));
        assertEquals("Vinters Bukit Bintang", text(rooms, R.id.txtHotel_Name));

        // New dates in the calendar: three days picked are two nights.
        rooms.findViewById(R.id.etCheckIn_layout).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        MaterialCalendarView view = calendar.findViewById(R.id.calendarView);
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
        TestApp.idleUntil(() -> price(list).equals("306.00 MYR"));
        assertEquals("Deluxe Queen", ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Remove promo code", text(rooms, R.id.btnApplyPromo));
        rooms.findViewById(R.id.btnApplyPromo).performClick();
        TestApp.idleUntil(() -> price(list).equals("360.00 MYR"));

        pickRooms(rooms, 0, 2);
        rooms.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        Hotel_Booking_Extra_v2 extras = TestApp.next(rooms, Hotel_Booking_Extra_v2.class);
        assertEquals("720.00 MYR", text(extras, R.id.txttotalprice));

        // The airport transfer, once per booking.
        RecyclerView extraList = extras.findViewById(R.id.rv_extra);
        View transfer = row(extraList, 1);
        assertEquals("Airport transfer", ((TextView) transfer.findViewById(R.id.txtName)).getText().toString());
        transfer.performClick();
        transfer.findViewById(R.id.checkbox).performClick();
        TestApp.idleUntil(() -> Backend.data().toString().contains("\"extra_id\":\"502\",\"extra_day\""));
        assertEquals("810.00 MYR", text(extras, R.id.txttotalprice));

        extras.findViewById(R.id.btnBook).performClick();
        Hotel_Booking_Details_v2 details = TestApp.next(extras, Hotel_Booking_Details_v2.class);
        TestApp.idleUntil(() -> text(details, R.id.etEmail).equals(TestApp.EMAIL));
        assertEquals("810.00 MYR", text(details, R.id.txttotalprice));
        details.findViewById(R.id.btnOnline).performClick();
        details.findViewById(R.id.checkAgree).performClick();
        details.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        WebView_Payment payment = TestApp.next(details, WebView_Payment.class);
        JSONObject booking = lastBooking();
        assertTrue(shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadData().data
                .contains("Pay for booking " + booking.getString("booking_number")));
        assertEquals("pending", booking.getString("status"));
        assertEquals(TestApp.AGENT, booking.getString("agent"));
        assertEquals(810.0, booking.getJSONObject("price").getDouble("total"), 0.001);
        assertEquals("502", booking.getJSONArray("extras").getJSONObject(0).getString("extra_id"));
        assertEquals(2, booking.getJSONArray("rooms").getJSONObject(0).getInt("quantity"));
    }
}
