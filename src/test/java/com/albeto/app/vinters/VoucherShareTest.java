/*
 * Robolectric tests for sharing a voucher from Voucher_DetailV3 opened with open_share. The share
 * dialog sends a copy to a referral from its list, to a customer found by e-mail, or through a
 * drawn QR. A second user scans that QR in Scan_QR_Referral or Scan_General. The checks are on
 * voucher_receives records, counted per agent by copiesOf. setUp adds a second customer before
 * signing in the first, and that second user later signs in to scan. A give QR is also checked to
 * be collectable only once per user.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.scottyab.aescrypt.AESCrypt;

import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Sharing a voucher from its detail page: to a referral, to a customer found by e-mail, or by QR. */
@RunWith(RobolectricTestRunner.class)
public class VoucherShareTest {

    @Before
    public void setUp() throws Exception {
        VoucherHelp.allowCamera();
        TestApp.backend();
        // addDan copies a user record found in Backend, so it must run after TestApp.backend() has
        // set the data up.
        VoucherHelp.addDan();
        TestApp.signIn();
    }

    static int copiesOf(String holder) {
        int n = 0;
        // Reading Backend.data() on every call lets the tests poll this count while the app adds
        // records.
        JSONArray receives = Backend.data().optJSONArray("voucher_receives");
        for (int i = 0; i < receives.length(); i++) {
            if (receives.optJSONObject(i).optString("agent").equals(holder)) n++;
        }
        return n;
    }

    /** The share dialog once it shows; a reload's progress dialog may open after it, so the latest dialog need not be it. */
    static Dialog openShare(Voucher_DetailV3 detail) {
        TestApp.idleUntil(() -> shownShare() != null);
        return shownShare();
    }

    private static Dialog shownShare() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and takes the first one still showing that holds
        // rv_share; until that dialog appears the result is null.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.rv_share) != null) return shown.get(i);
        }
        return null;
    }

    @Test
    public void shareToAReferralAndToACustomerFoundByEmail() throws Exception {
        // open_share makes the detail page show the share dialog on its own when it opens.
        Voucher_DetailV3 detail = VoucherDetailTest.open("5004", true);
        Dialog share = openShare(detail);
        RecyclerView referrals = share.findViewById(R.id.rv_share);
        TestApp.idleUntil(() -> referrals.getChildCount() == 2);
        // The first referral is agent C2001. Done then creates one copy for C2001, with shared_by
        // set to the sharer's full name, and an alert confirms it.
        referrals.getChildAt(0).performClick();
        share.findViewById(R.id.doneBtn).performClick();
        TestApp.idleUntil(() -> copiesOf("C2001") == 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Aina Guest", Backend.find("voucher_receives", "agent", "C2001").getString("shared_by"));

        // btnShare reopens the dialog; openShare finds it even if a newer progress dialog sits
        // above it.
        detail.findViewById(R.id.btnShare).performClick();
        Dialog again = openShare(detail);
        again.findViewById(R.id.btnSearch).performClick();
        ((EditText) again.findViewById(R.id.etSearch)).setText("not-an-email");
        again.findViewById(R.id.buttonSearch).performClick();
        // The toast is checked with no wait, so an invalid address must be rejected at once,
        // before any lookup.
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        ((EditText) again.findViewById(R.id.etSearch)).setText("chitra@vinters.example");
        again.findViewById(R.id.buttonSearch).performClick();
        RecyclerView found = again.findViewById(R.id.rv_customer);
        TestApp.idleUntil(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        // Tapping the one search result shares straight to C2002, with no Done press.
        TestApp.idleUntil(() -> copiesOf("C2002") == 1);
        assertEquals("Aina Guest", Backend.find("voucher_receives", "agent", "C2002").getString("shared_by"));
    }

    /** The QR the owner's share dialog draws, read off the screen as a camera would. */
    static String shareQr() throws Exception {
        Voucher_DetailV3 detail = VoucherDetailTest.open("5004", true);
        Dialog share = openShare(detail);
        // btnQR draws the share QR into qr_img. readQr decodes that bitmap with ZXing, and the
        // text it returns is passed unchanged to scanners' onQRCodeRead.
        share.findViewById(R.id.btnQR).performClick();
        ImageView qr = share.findViewById(R.id.qr_img);
        return VoucherHelp.readQr(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }

    static void signInAsDan() {
        Login_Page_Activity login = Robolectric.buildActivity(Login_Page_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.eTusername)).setText("dan@vinters.example");
        ((EditText) login.findViewById(R.id.eTpassword)).setText("secret456");
        login.findViewById(R.id.btnLogin).performClick();
        // The login counts as done once the "agent" value in LoginItemUser preferences turns into
        // the second user's agent, AG1002.
        TestApp.idleUntil(() -> "AG1002".equals(login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "")));
    }

    @Test
    public void theShareQrGivesTheScannerACopyInScanQrReferral() throws Exception {
        // The QR is taken while the sharer is signed in and scanned after the switch, as a second
        // phone would.
        String qr = shareQr();
        signInAsDan();
        Scan_QR_Referral scan = Robolectric.buildActivity(Scan_QR_Referral.class).setup().get();
        scan.onQRCodeRead(qr, null);
        TestApp.idleUntil(() -> copiesOf("AG1002") == 1);
        JSONObject copy = Backend.find("voucher_receives", "agent", "AG1002");
        // The scanned copy is of offer 903 and keeps the sharer's name in shared_by.
        assertEquals("903", copy.getString("voucher_id"));
        assertEquals("Aina Guest", copy.getString("shared_by"));
        TestApp.idleUntil(() -> scan.isFinishing());
        // After adding the copy the scanner closes and starts Voucher_GroupList; screenStarted
        // skips any launch without a component.
        Intent list = VoucherDetailTest.screenStarted(scan);
        assertEquals(Voucher_GroupList.class.getName(), list.getComponent().getClassName());
    }

    @Test
    public void theShareQrAndAGiveQrInScanGeneral() throws Exception {
        String qr = shareQr();
        signInAsDan();
        // Coupon_Page's "Scan QR" opens Scan_General this way.
        Intent fromCoupons = new Intent(RuntimeEnvironment.getApplication(), Scan_General.class).putExtra("company_id", "1");
        Scan_General scan = Robolectric.buildActivity(Scan_General.class, fromCoupons).setup().get();
        scan.onQRCodeRead(qr, null);
        TestApp.idleUntil(() -> copiesOf("AG1002") == 1);

        // Each scan builds a new Scan_General, since an earlier scanner may have finished after
        // handling its code.
        Scan_General second = Robolectric.buildActivity(Scan_General.class, fromCoupons).setup().get();
        second.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "give=GV-903-LOBBY"), null);
        TestApp.idleUntil(() -> copiesOf("AG1002") == 2);
        // Collecting a give QR adds a second copy and lists the collector's agent in that give's
        // collected_by.
        assertTrue(Backend.find("voucher_gives", "key", "GV-903-LOBBY").getJSONArray("collected_by").toString().contains("AG1002"));

        Scan_General third = Robolectric.buildActivity(Scan_General.class, fromCoupons).setup().get();
        third.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "give=GV-903-LOBBY"), null);
        // A repeat scan of the same give is refused with a toast. The count staying at 2 shows no
        // extra copy was made.
        TestApp.idleUntil(() -> "You already collected this voucher".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, copiesOf("AG1002"));
    }
}
