/*
 * Robolectric tests for in-room amenity requests: scanning a room QR, counting free and charged
 * items, sending and cancelling a request, and the scanner's checks. setUp resets the backend,
 * signs in and reports a camera feature. scan hands an AESCrypt-encrypted text straight to the
 * listener the scanner registered on its QRCodeReaderView, so no camera frames are needed. As the
 * tests show, the scanned text has colon-separated fields. The second field is checked as a
 * company id, a text with only three fields is refused as not a room code, and the fourth field is
 * checked against the room's current key in the list screen.
 */
package com.albeto.app.vinters;

import static com.albeto.app.vinters.ConciergeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.scottyab.aescrypt.AESCrypt;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AmenitiesTest {

    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.signIn();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Shows a room's QR code to the scanner: its text goes to the listener the screen registered. */
    static void scan(Activity scanner, String key, String text) throws Exception {
        // The listener is read from the view's private field by reflection. It stays null until
        // the screen has camera permission, so calling scan before then throws
        // NullPointerException.
        QRCodeReaderView reader = scanner.findViewById(R.id.qrdecoderview);
        QRCodeReaderView.OnQRCodeReadListener listener = ReflectionHelpers.getField(reader, "mOnQRCodeReadListener");
        listener.onQRCodeRead(AESCrypt.encrypt(key, text), null);
    }

    /**
     * Reads a TextView's text from inside a given row view rather than from the whole screen.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scansTheRoomRequestsItemsAndCancelsFromHistory() throws Exception {
        Amenities_Main main = Robolectric.buildActivity(Amenities_Main.class, new Intent()).setup().get();
        // The scan button asks for the camera. The permission result with request code 100 then
        // opens Scan_General.
        main.findViewById(R.id.btnScan).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Scan_General scanner = TestApp.next(main, Scan_General.class);
        // Scan_General decrypts with its own key string, which differs from the one Amenities_Scan
        // uses in the other tests.
        scan(scanner, "<hotel_qr_key>", "101:1:1011:QK1011A");

        Amenities_List list = TestApp.next(scanner, Amenities_List.class);
        // Waits for two item groups: row 0 holds the free items and row 1 the charged ones, each
        // in its own nested RecyclerView.
        TestApp.idleUntil(() -> list.model_complimentary_types.size() == 2);
        RecyclerView free = row(list.rv_comp, 0).findViewById(R.id.rv_hotel);
        RecyclerView charged = row(list.rv_comp, 1).findViewById(R.id.rv_hotel);
        View towel = row(free, 0), breakfast = row(charged, 0);
        for (int i = 0; i < 5; i++) towel.findViewById(R.id.btnPlus_big).performClick();
        towel.findViewById(R.id.btnMinus_big).performClick();
        // One charged breakfast is added, and its price line shows the amount in ringgit with two
        // decimals.
        breakfast.findViewById(R.id.btnPlus_big).performClick();
        assertEquals("3", text(towel, R.id.txtQty)); // at most 4 towels, one taken back
        assertEquals("RM 35.00", text(breakfast, R.id.txtPrice));
        // Sending finishes the list screen and opens the details screen. The backend stores the
        // request as 3002, pending, for room 1011.
        list.findViewById(R.id.btnRequest).performClick();
        TestApp.idleUntil(list::isFinishing);

        Amenities_Details details = TestApp.next(list, Amenities_Details.class);
        JSONObject request = Backend.find("amenity_requests", "request_id", "3002");
        assertEquals("pending", request.getString("status"));
        assertEquals("1011", request.getString("room_no"));
        JSONArray items = request.getJSONArray("complimentary");
        // Items are stored in the order chosen: the towel first with quantity 3, then the charged
        // breakfast under its comp_id.
        assertEquals(3, items.getJSONObject(0).getInt("quantity"));
        assertEquals("903", items.getJSONObject(1).getString("comp_id"));
        // The details screen shows one group, whose nested list writes each item as its name, " X
        // " and its count.
        TestApp.idleUntil(() -> details.rv_comp.getAdapter() != null && details.rv_comp.getAdapter().getItemCount() == 1);
        RecyclerView asked = row(details.rv_comp, 0).findViewById(R.id.rv_comp);
        assertEquals("Towel X 3", text(row(asked, 0), R.id.txtQty));
        assertEquals("Breakfast in room X 1", text(row(asked, 1), R.id.txtQty));

        // The request, opened from the chat history as that list does, can be cancelled.
        Amenities_Details_History history = Robolectric.buildActivity(Amenities_Details_History.class, new Intent()
                .putExtra("ROOM_ID", "1011").putExtra("HOTEL_ID", "101").putExtra("REQUEST_ID", "3002")
                .putExtra("STATUS_REQUEST", "pending")).setup().get();
        TestApp.idleUntil(() -> history.rv_comp.getAdapter() != null);
        // The btnHome button on this screen opens a confirmation dialog. Confirming cancels the
        // request, shows a toast and finishes the screen.
        history.findViewById(R.id.btnHome).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(history::isFinishing);
        assertEquals(history.getString(R.string.you_have_successfully_cancelled_your_in_house_request), ShadowToast.getTextOfLatestToast());
        assertEquals("cancelled", request.getString("status"));
    }

    @Test
    public void aCountStaysWhenItsRowIsDrawnAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Amenities_Scan scanner = Robolectric.buildActivity(Amenities_Scan.class, new Intent()).setup().get();
        scan(scanner, "QR_DECRYPT_PASSWORD_PLACEHOLDER", "101:1:1011:QK1011A");
        Amenities_List list = TestApp.next(scanner, Amenities_List.class);
        TestApp.idleUntil(() -> list.model_complimentary_types.size() == 2);
        RecyclerView free = row(list.rv_comp, 0).findViewById(R.id.rv_hotel);
        // The plus button is looked up again through row() before each tap, because rows can be
        // rebound.
        row(free, 0).findViewById(R.id.btnPlus_big).performClick();
        row(free, 0).findViewById(R.id.btnPlus_big).performClick();
        // Rebinding redraws the rows. The count still reads 2 afterwards, so it is kept in the
        // item data rather than only in the old view.
        free.getAdapter().notifyDataSetChanged();
        View towel = row(free, 0);
        assertEquals("2", text(towel, R.id.txtQty));
        // A third tap after the redraw, so the request is sent with quantity 3.
        towel.findViewById(R.id.btnPlus_big).performClick();
        list.findViewById(R.id.btnRequest).performClick();
        TestApp.idleUntil(list::isFinishing);
        JSONArray items = Backend.find("amenity_requests", "request_id", "3002").getJSONArray("complimentary");
        assertEquals(3, items.getJSONObject(0).getInt("quantity"));
    }

    @Test
    public void aListThatFailsAfterTheScreenWasLeftShowsNoAlert() {
        // The backend is stopped so that the screen's list request will fail.
        Backend.stop();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected in a list instead of running, so the failure can be released
        // at a chosen moment.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), Amenities_Details.class).putExtra("HOTEL_ID", "101").putExtra("MESSAGE", "")
                .putStringArrayListExtra("comp_id", new ArrayList<>(Arrays.asList("901"))).putIntegerArrayListExtra("comqty", new ArrayList<>(Arrays.asList(1)));
        Amenities_Details details = Robolectric.buildActivity(Amenities_Details.class, sent).setup().get();
        // The alert dialog showing now, if any, becomes the reference that the end of the test
        // compares against.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        details.findViewById(R.id.btnBack).performClick();
        // The list request fails only now, after the screen was left.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame passes only if the failure produced no newer alert dialog.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void amenitiesScanChecksTheQrAndTheRoomKey() throws Exception {
        // The camera is asked for on first use; once granted, the reader listens.
        Amenities_Scan scanner = Robolectric.buildActivity(Amenities_Scan.class, new Intent()).setup().get();
        QRCodeReaderView reader = scanner.findViewById(R.id.qrdecoderview);
        // Without camera permission, no listener is registered on the reader.
        assertNull(ReflectionHelpers.getField(reader, "mOnQRCodeReadListener"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission result starts a new Amenities_Scan, and that new instance is the one
        // whose reader listens.
        scanner.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Amenities_Scan again = TestApp.next(scanner, Amenities_Scan.class);

        String key = "QR_DECRYPT_PASSWORD_PLACEHOLDER";
        // Company field 2 is refused with a toast, and the scanner finishes.
        scan(again, key, "101:2:1011:QK1011A");
        assertEquals("Invalid Company ID", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());

        Amenities_Scan lobby = Robolectric.buildActivity(Amenities_Scan.class, new Intent()).setup().get();
        // A text with only three fields is refused with a hint to scan the QR inside the room.
        scan(lobby, key, "101:1:1011");
        assertEquals(lobby.getString(R.string.please_scan_qr_in_your_room_to_request_for_amenities_thank_you), ShadowToast.getTextOfLatestToast());

        // A QR whose key the hotel has changed is turned away by the room check.
        Amenities_Scan room = Robolectric.buildActivity(Amenities_Scan.class, new Intent()).setup().get();
        scan(room, key, "101:1:1011:OLDKEY");
        Amenities_List list = TestApp.next(room, Amenities_List.class);
        // The room key is checked in Amenities_List. With an outdated key the list finishes with a
        // "not valid" toast and keeps its request button hidden.
        TestApp.idleUntil(list::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not valid"));
        assertEquals(View.GONE, list.findViewById(R.id.btnRequest).getVisibility());
    }
}
