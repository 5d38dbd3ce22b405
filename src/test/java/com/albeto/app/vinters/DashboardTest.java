/*
 * Robolectric tests of Dashboard_Activity and Dashboard_Hotel_DetailsV2, against TestApp's backend
 * with a guest signed in. dashboard() reaches the screen as a user would, through the second row
 * of the home drawer, and waits until the profile name shows and either the booking list or the
 * empty-history layout appears. Rows are found by booking number through layout and row. details
 * opens the details screen directly with the same three extras the dashboard sends. booking reads
 * or edits the stored record, so a test can set up a case or check its effect. day builds dates
 * relative to today, so the checks on stays under way or already past hold whenever the tests run.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import backend.Backend;

/** The dashboard: profile summary, booking history and where it leads; a booking's details, check-in QR and cancel. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Two tests change this setup before opening the screen: one empties the bookings and one
     * removes the access key.
     */
    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.signIn();
    }

    /** The dashboard as a signed-in guest opens it: drawer, "Dashboard", its lists loaded. */
    private static Dashboard_Activity dashboard() {
        HomePage_v2 home = TestApp.home();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        assertEquals("Dashboard", text(layout(drawer).findViewHolderForAdapterPosition(1).itemView, R.id.filterNextTextView));
        drawer.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The main looper is advanced by 300 ms so that work posted with a delay after the click
        // runs before the started activity is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dashboard_Activity d = TestApp.next(home, Dashboard_Activity.class);
        // Either outcome counts as loaded: an adapter on rv_booking, or no_history_layout shown
        // when there are no bookings.
        TestApp.idleUntil(() -> !text(d, R.id.txtname).isEmpty()
                && (bookings(d).getAdapter() != null || d.findViewById(R.id.no_history_layout).getVisibility() == View.VISIBLE));
        return d;
    }

    private static RecyclerView layout(RecyclerView rv) {
        // Specs of 0 mean UNSPECIFIED mode, and the fixed 1000 by 5000 layout then gives the list
        // room to bind its rows, so holders exist for lookup.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        return rv;
    }

    private static RecyclerView bookings(Activity d) {
        return d.findViewById(R.id.rv_booking);
    }

    /** The booking list's row for this booking number. */
    private static View row(Dashboard_Activity d, String bookingNumber) {
        RecyclerView rv = layout(bookings(d));
        // Each adapter position is compared on txtBookingNo. A number that is not in the list ends
        // in an AssertionError that names it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(v, R.id.txtBookingNo).equals(bookingNumber)) return v;
        }
        throw new AssertionError("no row for " + bookingNumber);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so calls must follow the click
        // order, with each click checked right after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A booking's details, opened with the intent the dashboard sends. */
    private static Dashboard_Hotel_DetailsV2 details(String bookingId, String hotelId) {
        // COMPANY_ID is "1", the value the navigation test shows the dashboard sending.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard_Hotel_DetailsV2.class)
                .putExtra("BOOKING_ID", bookingId).putExtra("HOTEL_ID", hotelId).putExtra("COMPANY_ID", "1");
        return loaded(Robolectric.buildActivity(Dashboard_Hotel_DetailsV2.class, intent).setup().get());
    }

    private static Dashboard_Hotel_DetailsV2 loaded(Dashboard_Hotel_DetailsV2 details) {
        // The title is complete once it starts with "Booking details", followed by the booking
        // number.
        TestApp.idleUntil(() -> text(details, R.id.txtBooking_title).startsWith("Booking details"));
        return details;
    }

    private static JSONObject booking(String id) {
        return Backend.find("bookings", "booking_id", id);
    }

    private static String day(int fromToday, String pattern) {
        // day shifts today by fromToday days and formats the date in the US locale. For example,
        // day(1, "dd-MM-yyyy") is tomorrow in day-month-year form.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    @Test
    public void dashboardShowsProfileAndBookingHistory() {
        Dashboard_Activity d = dashboard();

        assertEquals("Aina Guest", text(d, R.id.txtname));
        // All four values come from the profile in the seeded backend.
        assertEquals("2024-03-15", text(d, R.id.txtregister));
        assertEquals("120.00", text(d, R.id.txtcredit));
        assertEquals("35.00", text(d, R.id.txtrewards));
        assertEquals(View.GONE, d.findViewById(R.id.no_history_layout).getVisibility());
        assertEquals(3, bookings(d).getAdapter().getItemCount());
        // The first row is booking 9003, and other rows are found by their number with row.
        assertEquals("VB261201-9003", text(bookings(d).findViewHolderForAdapterPosition(0).itemView, R.id.txtBookingNo));

        View melaka = row(d, "VB261102-9002");
        assertEquals("Vinters Heritage Melaka", text(melaka, R.id.txtHotel_Name));
        assertEquals("Confirmed", text(melaka, R.id.txtStatus));
        // The check-in date is split across two views: "05" for the day and "Mar 30" for month and
        // year, for 05 Mar 2030.
        assertEquals("05", text(melaka, R.id.txtCheckInDate));
        assertEquals("Mar 30", text(melaka, R.id.txtCheckInMonth));
        assertEquals("330.00 MYR", text(melaka, R.id.txtPrice));
        TextView original = melaka.findViewById(R.id.txtPriceOriginal);
        assertEquals("380.00", original.getText().toString());
        // The original price shows struck through only when STRIKE_THRU_TEXT_FLAG is among the
        // paint flags.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Pending", text(row(d, "VB261201-9003"), R.id.txtStatus));
    }

    @Test
    public void dashboardLeadsToFavouritesVouchersDetailsReviewsAndBookingAgain() throws Exception {
        Dashboard_Activity d = dashboard();

        d.findViewById(R.id.btnFavourite).performClick();
        started(d, Favourite_Activity.class);
        d.findViewById(R.id.btnVoucher).performClick();
        started(d, Voucher_GroupList.class);

        row(d, "VB261102-9002").performClick();
        Intent details = started(d, Dashboard_Hotel_DetailsV2.class);
        // All three extras are strings: booking 9002, hotel 103 and company 1.
        assertEquals("9002", details.getStringExtra("BOOKING_ID"));
        assertEquals("103", details.getStringExtra("HOTEL_ID"));
        assertEquals("1", details.getStringExtra("COMPANY_ID"));
        // A pending booking's button opens its details; a stay not yet over cannot be reviewed.
        row(d, "VB261201-9003").findViewById(R.id.btnDetails).performClick();
        assertEquals("9003", started(d, Dashboard_Hotel_DetailsV2.class).getStringExtra("BOOKING_ID"));
        row(d, "VB261102-9002").findViewById(R.id.btnDetails).performClick();
        // The Melaka stay is in 2030, so its review button only shows a toast and starts nothing.
        assertEquals("You can review only after check out", ShadowToast.getTextOfLatestToast());

        // A past stay without a review is reviewed; once reviewed, its review is shown.
        row(d, "VB250520-9001").findViewById(R.id.btnDetails).performClick();
        Intent write = started(d, Hotel_Write_Review_New.class);
        assertEquals("101", write.getStringExtra("HOTEL_ID"));
        assertEquals("9001", write.getStringExtra("BOOKING_ID"));
        // To mark 9001 as reviewed, a review with id 61 and post 5101 is stored and the booking
        // gets review_id 61. The dashboard sees this only after onResume reloads, and the reload
        // shows as a new adapter instance holding all three rows.
        Backend.list("reviews").put(Backend.json("id", "61", "post_id", "5101"));
        booking("9001").put("review_id", "61");
        Object before = bookings(d).getAdapter();
        d.onResume();
        TestApp.idleUntil(() -> bookings(d).getAdapter() != before && bookings(d).getAdapter().getItemCount() == 3);
        row(d, "VB250520-9001").findViewById(R.id.btnDetails).performClick();
        Intent review = started(d, Hotel_Review_List.class);
        assertEquals("61", review.getStringExtra("REVIEW_ID"));
        assertEquals("5101", review.getStringExtra("POST_ID"));

        // Booking again: the same dates while they are ahead, new ones once they have passed.
        row(d, "VB261102-9002").findViewById(R.id.btnBooking).performClick();
        Intent again = started(d, Hotel_Booking_Activity.class);
        // Dates are passed as dd-MM-yyyy, and a stay still ahead keeps its own dates.
        assertEquals("05-03-2030", again.getStringExtra("date_from"));
        assertEquals("07-03-2030", again.getStringExtra("date_to"));
        assertEquals("103", again.getStringExtra("hotel_id"));
        assertEquals("Vinters Heritage Melaka", again.getStringExtra("hotel_name"));
        row(d, "VB250520-9001").findViewById(R.id.btnBooking).performClick();
        // The 2025 stay has passed, so a dialog asks first. Confirming starts the booking screen
        // with today and tomorrow and closes the dialog.
        Dialog passed = ShadowDialog.getLatestDialog();
        passed.findViewById(R.id.btnConfirm).performClick();
        Intent later = started(d, Hotel_Booking_Activity.class);
        assertEquals(day(0, "dd-MM-yyyy"), later.getStringExtra("date_from"));
        assertEquals(day(1, "dd-MM-yyyy"), later.getStringExtra("date_to"));
        assertEquals("101", later.getStringExtra("hotel_id"));
        assertFalse(passed.isShowing());
    }

    @Test
    public void signedInMeanwhileTheDashboardsVoucherButtonOpensTheVouchers() {
        // With the saved status set to "0", the voucher button sends the guest to
        // Login_Page_Activity.
        new Login_Page_Activity().setPreferences(RuntimeEnvironment.getApplication(), "status", "0");
        ActivityController<Dashboard_Activity> screen = Robolectric.buildActivity(Dashboard_Activity.class).setup();
        Dashboard_Activity d = screen.get();
        d.findViewById(R.id.btnVoucher).performClick();
        started(d, Login_Page_Activity.class);

        // The test pauses before signIn and resumes after it, as when the guest returns to the
        // screen. A new adapter shows that the dashboard reloaded, and after that the voucher
        // button opens Voucher_GroupList.
        screen.pause();
        TestApp.signIn();
        Object before = bookings(d).getAdapter();
        screen.resume();
        TestApp.idleUntil(() -> bookings(d).getAdapter() != before);
        d.findViewById(R.id.btnVoucher).performClick();
        started(d, Voucher_GroupList.class);
    }

    @Test
    public void withoutBookingsOrAccessKeyTheDashboardSaysSoAndFetchesTheKey() throws Exception {
        // With an empty bookings array and no access_key in LoginItemUser, the dashboard shows
        // no_history_layout, sets no adapter, and fetches the key into the same preferences.
        Backend.data().put("bookings", new org.json.JSONArray());
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit().remove("access_key").commit();

        Dashboard_Activity d = dashboard();

        assertEquals(View.VISIBLE, d.findViewById(R.id.no_history_layout).getVisibility());
        assertNull(bookings(d).getAdapter());
        TestApp.idleUntil(() -> d.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).contains("access_key"));
        // The stored key must equal the one the backend hands out.
        assertEquals("ak-7f3c9e21b4d05a68", d.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("access_key", ""));
    }

    @Test
    public void bookingDetailsShowRoomsExtrasPricesAndCancelOnceThePolicyIsAccepted() {
        Dashboard_Activity d = dashboard();
        row(d, "VB261102-9002").performClick();
        Dashboard_Hotel_DetailsV2 details = loaded(TestApp.next(d, Dashboard_Hotel_DetailsV2.class));

        assertEquals("Booking details - VB261102-9002", text(details, R.id.txtBooking_title));
        assertEquals("05 Mar 2030", text(details, R.id.txtDateCheckIn));
        assertEquals("07 Mar 2030", text(details, R.id.txtDatecheckout));
        View room = layout(details.findViewById(R.id.rv_roomlist)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Heritage Double", text(room, R.id.txtRoomName));
        assertEquals("300.00 MYR x 1", text(room, R.id.txtRoomQuantity));
        assertEquals("-50.00 MYR", text(room, R.id.txtroompricediscount));
        // Worked out: 300.00 for one room minus 50.00 gives 250.00. Adding the 80.00 extra gives
        // the 330.00 total, and the 100.00 deposit is shown on its own.
        assertEquals("250.00 MYR", text(room, R.id.txtroomprice));
        View extra = layout(details.findViewById(R.id.rv_extra)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Extra bed", text(extra, R.id.txtRoomName));
        assertEquals("80.00 MYR", text(details, R.id.txtextraprice));
        assertEquals("330.00 MYR", text(details, R.id.txttotalprice));
        assertEquals("100.00 MYR", text(details, R.id.txtdeposit));
        // The stay is still ahead, so the check-in QR is hidden and cancelling is offered. The
        // stay-under-way test shows the reverse.
        assertEquals(View.GONE, details.findViewById(R.id.qr_layout).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnCancel).getVisibility());

        details.findViewById(R.id.btnCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are about to cancel booking VB261102-9002", text(dialog, R.id.txtMessage));
        assertTrue(text(dialog, R.id.txtMessage2).startsWith("Free cancellation up to 3 days"));
        // Confirming before ticking checkAgree only shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("You must agree to the terms of cancellation to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.checkAgree)).performClick();
        // Once the box is ticked, confirming cancels the booking. The backend status becomes
        // cancelled and the details screen finishes, then the dashboard it opens shows the row as
        // Cancelled.
        dialog.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(details::isFinishing);
        assertEquals("cancelled", booking("9002").optString("status"));
        assertEquals("Cancellation will be processed", ShadowToast.getTextOfLatestToast());

        Dashboard_Activity after = TestApp.next(details, Dashboard_Activity.class);
        TestApp.idleUntil(() -> bookings(after).getAdapter() != null);
        assertEquals("Cancelled", text(row(after, "VB261102-9002"), R.id.txtStatus));
    }

    @Test
    public void aStayUnderWayShowsItsCheckInQrAndPricesInTheBookingsCurrency() throws Exception {
        JSONObject stay = booking("9002");
        // Moving the stay to run from yesterday to tomorrow puts it under way. Setting the price
        // currency to SGD makes every amount end in SGD while the numbers stay the same.
        stay.put("date_from", day(-1, "yyyy-MM-dd")).put("date_to", day(1, "yyyy-MM-dd"));
        stay.getJSONObject("price").put("currency", "SGD");

        Dashboard_Hotel_DetailsV2 details = details("9002", "103");
        // The QR layout appears after loading, so the test waits for it to become visible rather
        // than for the title.
        TestApp.idleUntil(() -> details.findViewById(R.id.qr_layout).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, details.findViewById(R.id.btnCancel).getVisibility());
        assertEquals("80.00 SGD", text(details, R.id.txtextraprice));
        assertEquals("330.00 SGD", text(details, R.id.txttotalprice));
        assertEquals("100.00 SGD", text(details, R.id.txtdeposit));
        details.findViewById(R.id.qr_layout).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals("VB261102-9002", text(qr, R.id.txtBookingID));
        // A bitmap width of 500 pixels checks the size of the QR image drawn in the dialog.
        assertEquals(500, ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_img)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withoutPolicyNoTickIsAskedAndARefusedCancelSaysWhy() throws Exception {
        // For booking 9003 at hotel 102 there is no policy to accept, so the agree box is hidden
        // and already ticked, and confirming goes straight to the backend.
        Dashboard_Hotel_DetailsV2 details = details("9003", "102");
        details.findViewById(R.id.btnCancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox agree = dialog.findViewById(R.id.checkAgree);
        assertEquals(View.GONE, agree.getVisibility());
        assertTrue(agree.isChecked());
        assertEquals("Do you want to cancel this booking?", text(dialog, R.id.txtMessage2));

        booking("9003").put("status", "cancelled"); // cancelled meanwhile, e.g. from another phone
        // The backend refuses the cancel and the toast gives its reason. The details screen stays
        // open and starts nothing.
        dialog.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(() -> "This booking is already cancelled.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details.isFinishing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
