/*
 * Robolectric tests of Coupon_Page and of stamp collection by scan, against TestApp's backend with
 * a guest signed in. open() goes from the home page to the coupon page and waits until the pager's
 * first card shows four stamp rows, and each test starts there. stampStatus reads stamp state back
 * from the stored coupon card CC11, so the tests check both what the screen shows and what was
 * saved. submit fills in and sends whichever dialog is on top, so it must come right after the
 * step that opens the redemption dialog.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.scottyab.aescrypt.AESCrypt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Coupon_Page from the home page: the stamp card, its QR, redeeming a stamp, the terms; and collecting a stamp by scan. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @Before
    public void setUp() {
        // Camera access is allowed first, so the scan steps can open the QR decoder view.
        VoucherHelp.allowCamera();
        TestApp.backend();
        TestApp.signIn();
    }

    static Coupon_Page open() {
        HomePage_v2 home = TestApp.home();
        home.findViewById(R.id.btnCoupon).performClick();
        Coupon_Page page = TestApp.next(home, Coupon_Page.class);
        // stamps returns null until the ViewPager has a child, so the null check must come before
        // the row count. The wait ends only when exactly four stamp rows are present.
        TestApp.idleUntil(() -> stamps(page) != null && stamps(page).getChildCount() == 4);
        return page;
    }

    static RecyclerView stamps(Coupon_Page page) {
        ViewPager pager = page.findViewById(R.id.view_pager_card);
        // Only the pager's first child is searched, and it is the only card, shown as "1 / 1".
        return pager.getChildCount() == 0 ? null : pager.getChildAt(0).findViewById(R.id.stamp_rv);
    }

    static String stampStatus(String id) throws Exception {
        // The card is read afresh on each call, so a status the app changes between calls is seen.
        // A stamp id that is not on the card gives null.
        JSONObject card = Backend.find("coupon_cards", "coupon_card_id", "CC11");
        for (int i = 0; i < card.getJSONArray("stamps").length(); i++) {
            JSONObject s = card.getJSONArray("stamps").getJSONObject(i);
            if (s.getString("stamp_id").equals(id)) return s.getString("status");
        }
        return null;
    }

    /**
     * Only the latest dialog is used, so the referral dialog must be on top. checkAgree is ticked
     * every time before btnSubmit is clicked.
     */
    static void submit(String code) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReferral)).setText(code);
        ((CheckBox) dialog.findViewById(R.id.checkAgree)).setChecked(true);
        dialog.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void theCardShowsItsStampsItsQrAndItsTerms() throws Exception {
        Coupon_Page page = open();
        assertEquals("1 / 1", ((TextView) page.findViewById(R.id.txtPageCount)).getText().toString());
        RecyclerView rv = stamps(page);
        assertEquals("Redeemed", ((TextView) rv.getChildAt(0).findViewById(R.id.textStatus)).getText().toString());
        assertEquals("Free cake", ((TextView) rv.getChildAt(1).findViewById(R.id.textDesc)).getText().toString());

        page.findViewById(R.id.btn_qr).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveQR) != null);
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_img);
        // The QR bitmap is decoded back to text and then decrypted with AESCrypt. The plain text
        // is "collect:" followed by TestApp's agent.
        String text = VoucherHelp.readQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals("collect:" + TestApp.AGENT, AESCrypt.decrypt("QR_ENCRYPTION_KEY_PLACEHOLDER", text));
        ShadowDialog.getLatestDialog().dismiss();

        page.findViewById(R.id.btnTerms).performClick();
        Terms_List_Activity terms = TestApp.next(page, Terms_List_Activity.class);
        RecyclerView list = terms.findViewById(R.id.rv_terms);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Terms and Conditions of Use", ((TextView) terms.findViewById(R.id.txtBigTitle)).getText().toString());
    }

    @Test
    public void aCollectedStampIsRedeemedWithTheStaffCodeTypedOrScanned() throws Exception {
        Coupon_Page page = open();
        // Not valid before 2030: a tap does nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        // Dialogs are compared by identity: if no new dialog opened, the latest one is still the
        // same object, which shows the tap on the third stamp did nothing.
        stamps(page).getChildAt(2).performClick();
        // The test idles 300 ms so that any delayed dialog would appear before the comparison is
        // made.
        VoucherHelp.idle(300);
        assertEquals(before, ShadowDialog.getLatestDialog());

        stamps(page).getChildAt(1).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnInsert) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnInsert).performClick();
        submit("WRONG");
        TestApp.idleUntil(() -> "Invalid redemption code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must leave stamp 2 as collected in the backend, and this is checked only
        // after the toast shows.
        assertEquals("collected", stampStatus("2"));

        stamps(page).getChildAt(1).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnScan) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnScan).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qrdecoderview));
        // The scanned code is passed straight into onQRCodeRead, encrypted like a real QR. The
        // page decrypts it into etReferral, and submit then sends the same staff code.
        page.onQRCodeRead(AESCrypt.encrypt("REFERRAL_ENCRYPTION_KEY_PLACEHOLDER", "STAFF88"), null);
        assertEquals("STAFF88", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etReferral)).getText().toString());
        submit("STAFF88");
        // A successful redemption shows a dialog with a barcode, and its txtContent reads STCC11-2
        // for card CC11, stamp 2.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_barcode) != null);
        assertEquals("redeemed", stampStatus("2"));
        assertEquals("STCC11-2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void aStampCollectQrPutsTheNextStampOnTheCard() throws Exception {
        Coupon_Page page = open();
        page.findViewById(R.id.btnscanQR).performClick();
        Scan_General scan = TestApp.next(page, Scan_General.class);
        // The scan screen gets an encrypted stampcollect payload naming the stamp key, and
        // Coupon_Customer_Allocate must be the next screen started.
        scan.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "stampcollect=SK-LOBBY-1"), null);
        Coupon_Customer_Allocate allocate = TestApp.next(scan, Coupon_Customer_Allocate.class);
        // The allocation finishes asynchronously, so the test waits until the activity is
        // finishing. Then it checks the toast, the stored status of stamp 4 and the return to
        // Coupon_Page.
        TestApp.idleUntil(() -> allocate.isFinishing());
        assertEquals("Stamp collected: Free night", ShadowToast.getTextOfLatestToast());
        assertEquals("collected", stampStatus("4"));
        Intent cards = shadowOf(allocate).getNextStartedActivity();
        assertEquals(Coupon_Page.class.getName(), cards.getComponent().getClassName());

        // The activity is started again directly with the same stamp_key extra. The second
        // collection is refused with a message shown on screen.
        Coupon_Customer_Allocate twice = Robolectric.buildActivity(Coupon_Customer_Allocate.class,
                new Intent().putExtra("stamp_key", "SK-LOBBY-1")).setup().get();
        TextView message = twice.findViewById(R.id.txtMessage);
        TestApp.idleUntil(() -> message.getText().length() > 0);
        assertEquals("You already collected this stamp", message.getText().toString());
    }
}
