/*
 * Robolectric test of Concierge_Main, run against TestApp's backend with a guest signed in. The
 * screen is used only after it greets the guest by name and has loaded three hotel contacts. Each
 * contact icon then opens a dialog listing the hotels, and tapping a row starts the call,
 * WhatsApp, Messenger or email intent that the test checks. The test ends by following the
 * amenities and history buttons to their screens. The static row helpers lay out a RecyclerView by
 * hand so that view holders exist before a row is clicked.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConciergeTest {

    /**
     * The greeting and the three contacts checked below both depend on the backend and the
     * signed-in guest set up here.
     */
    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.signIn();
    }

    /** Row {@code position} of a list, drawn at full length. */
    static View row(RecyclerView list, int position) {
        // Robolectric does not lay out views by itself, so the list is measured at a fixed
        // 1080-pixel width with unbounded height and then laid out at its measured height. This
        // gives the rows room to be bound, so findViewHolderForAdapterPosition can return a holder
        // for the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /**
     * The view is cast to TextView, so an id that is missing or not a text view fails with an
     * exception rather than an assertion.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void greetsTheGuestAndReachesTheHotelsEachWay() {
        Concierge_Main concierge = Robolectric.buildActivity(Concierge_Main.class, new Intent()).setup().get();
        // Both waits must pass before any icon is tapped, so the picker dialogs below always list
        // all three hotels.
        TestApp.idleUntil(() -> text(concierge, R.id.txtMessage).startsWith("Hi Aina Guest"));
        TestApp.idleUntil(() -> concierge.model_hotel_contacts.size() == 3);

        // A call asks for the phone permission first, then offers the three hotels.
        concierge.findViewById(R.id.ic_call).performClick();
        // The first tap only requests CALL_PHONE. The grant on the next line lets the second tap
        // on the same icon show the hotel picker instead of asking again.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(concierge).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        concierge.findViewById(R.id.ic_call).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView hotels = picker.findViewById(R.id.hotel_state_rv);
        assertEquals(3, hotels.getAdapter().getItemCount());
        clickRow(hotels, 0);
        // Row 0 is the first hotel, and its number reaches the dialer as a tel: URI.
        Intent dial = shadowOf(concierge).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60321110001", dial.getDataString());

        // WhatsApp needs the app; once it is there the chat opens on wa.me.
        concierge.findViewById(R.id.ic_ws).performClick();
        // With no com.whatsapp package installed, choosing a hotel only shows a toast. After
        // installPackage registers the package with the shadow package manager, the same choice
        // starts an intent on the wa.me link.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.hotel_state_rv), 2);
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        concierge.findViewById(R.id.ic_ws).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.hotel_state_rv), 2);
        assertEquals("https://wa.me/60121110003", shadowOf(concierge).getNextStartedActivity().getDataString());

        concierge.findViewById(R.id.ic_fb).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.hotel_state_rv), 1);
        assertEquals("https://www.messenger.com/t/vintersklcc", shadowOf(concierge).getNextStartedActivity().getDataString());

        concierge.findViewById(R.id.ic_email).performClick();
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.hotel_state_rv), 0);
        // The email intent is not started directly. The started intent carries it under
        // EXTRA_INTENT, as a chooser does, so it is unwrapped before its action, recipient and
        // subject are checked.
        Intent email = shadowOf(concierge).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("bb@vinters.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Inquiry", email.getStringExtra(Intent.EXTRA_SUBJECT));

        concierge.findViewById(R.id.btnAmenities).performClick();
        Amenities_Main amenities = TestApp.next(concierge, Amenities_Main.class);
        assertEquals(amenities.getString(R.string.scan_qr_code_in_your_room_to_request_for_amenities), text(amenities, R.id.txtMessage));

        concierge.findViewById(R.id.btnHistory).performClick();
        Chat_Hotel_List history = TestApp.next(concierge, Chat_Hotel_List.class);
        // The history adapter is set later, so the test waits for it before counting rows.
        TestApp.idleUntil(() -> history.list_rv.getAdapter() != null);
        assertTrue(history.list_rv.getAdapter().getItemCount() > 0);
    }
}
