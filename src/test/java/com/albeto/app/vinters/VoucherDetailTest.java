/*
 * Robolectric tests that drive Voucher_DetailV3 against the in-memory Backend and check both the
 * screen and the stored voucher_receives record. Each test opens the page through open, which
 * passes the extras Voucher_GroupList uses and waits until the voucher's name has loaded. The
 * tests then click through the redeem, outlet and third-party flows. typeCode fills whatever code
 * dialog is newest, receive re-reads the record after each step, and screenStarted finds the next
 * explicit screen launch. VoucherShareTest reuses open and screenStarted, so changes to their
 * behaviour affect both classes.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scottyab.aescrypt.AESCrypt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Voucher_DetailV3, opened as Voucher_GroupList opens it: redeem, the barcode, outlets, third party. */
@RunWith(RobolectricTestRunner.class)
public class VoucherDetailTest {

    @Before
    public void setUp() {
        // Only the camera feature is declared here, not the CAMERA permission, so
        // redeemByQrOnceTheCameraIsAllowed sees the app ask for it first; tests that need the
        // scanner at once grant it themselves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        TestApp.backend();
        TestApp.signIn();
    }

    /** The detail page as Voucher_GroupList starts it for one copy. */
    static Voucher_DetailV3 open(String receiveId, boolean openShare) {
        // type_show "collected" with a receive id selects one copy; open_share is put only when
        // requested, so otherwise the extra is absent rather than false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Voucher_DetailV3.class)
                .putExtra("type_show", "collected").putExtra("voucher_receive_id", receiveId).putExtra("open_redeem", false);
        if (openShare) {
            intent.putExtra("open_share", true);
        }
        // setup() takes the activity through create, start and resume, so its views exist and its
        // loading has begun when the method returns.
        Voucher_DetailV3 detail = Robolectric.buildActivity(Voucher_DetailV3.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.txtName);
        // The voucher data arrives asynchronously. Waiting for a non-empty txtName keeps the tests
        // from clicking buttons before the page is filled.
        TestApp.idleUntil(() -> name.getText().length() > 0);
        return detail;
    }

    static JSONObject receive(String id) {
        // Each call asks Backend afresh, so assertions see what the app has written since the page
        // opened, not an earlier copy.
        return Backend.find("voucher_receives", "voucher_receive_id", id);
    }

    /** The next screen the activity started, past the system's permission request. */
    static Intent screenStarted(android.app.Activity from) {
        Intent intent;
        // getNextStartedActivity removes intents from the queue in launch order. Intents without a
        // component, such as the implicit permission request, are dropped by the empty loop body.
        // The result is the first explicit launch, or null once the queue is empty.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    static Dialog typeCode(String code) {
        // Works on the newest dialog, so the caller must have opened the code dialog first. It
        // ticks checkAgree as a user would before pressing submit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etReferral)).setText(code);
        ((CheckBox) dialog.findViewById(R.id.checkAgree)).setChecked(true);
        dialog.findViewById(R.id.btnSubmit).performClick();
        return dialog;
    }

    @Test
    public void redeemByCodeShowsTheRedeemedBarcode() throws Exception {
        Voucher_DetailV3 detail = open("5004", false);
        assertEquals("Late check-out", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        detail.findViewById(R.id.btnRedeem).performClick();
        // A wrong code only shows a toast; the status check below shows the copy is still
        // collected.
        typeCode("WRONG");
        TestApp.idleUntil(() -> "Invalid redemption code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("collected", receive("5004").getString("status"));

        detail.findViewById(R.id.btnRedeem).performClick();
        typeCode("LATE903");
        // The redeemed dialog, not the code dialog, is the newest once img_barcode can be found in
        // it. That is the signal the redemption finished.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_barcode) != null);
        Dialog redeemed = ShadowDialog.getLatestDialog();
        assertEquals("Voucher Redeemed", ((TextView) redeemed.findViewById(R.id.txtBigTitle)).getText().toString());
        JSONObject rc = receive("5004");
        assertEquals("redeemed", rc.getString("status"));
        // A typed code is stored as "manual"; the QR test below expects "qr_code" for the same
        // submit button.
        assertEquals("manual", rc.getString("redeem_method"));
        // The redeemed dialog shows the copy's uuid as its code and the signed-in user's e-mail as
        // the person who redeemed it.
        assertEquals(rc.getString("uuid"), ((TextView) redeemed.findViewById(R.id.txtContent)).getText().toString());
        assertEquals(TestApp.EMAIL, ((TextView) redeemed.findViewById(R.id.txtRedeemPerson)).getText().toString());
        // The casts assume the barcode was set as a BitmapDrawable; a non-null bitmap shows a
        // barcode image was actually drawn.
        assertNotNull(((BitmapDrawable) ((ImageView) redeemed.findViewById(R.id.img_barcode)).getDrawable()).getBitmap());
    }

    @Test
    public void redeemByQrOnceTheCameraIsAllowed() throws Exception {
        Voucher_DetailV3 detail = open("5001", false);
        detail.findViewById(R.id.btnRedeem).performClick();
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        codeDialog.findViewById(R.id.btnqr).performClick();
        // No camera permission yet: Android asks, and the scanner opens when the user allows it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Granting on the shadow does not call back the activity, so the test delivers the result
        // itself. The scanner assertion after it holds only if the page treats request code 100 as
        // its camera request.
        detail.onRequestPermissionsResult(100, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qrdecoderview));

        // The scanner callback is invoked directly with the encrypted text a real QR would carry.
        // The decrypted code is expected to prefill the code field, not to redeem at once.
        detail.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "VBK901"), null);
        Dialog prefilled = ShadowDialog.getLatestDialog();
        assertEquals("VBK901", ((EditText) prefilled.findViewById(R.id.etReferral)).getText().toString());
        typeCode("VBK901");
        // optString avoids an exception while polling if status is ever missing from the record.
        TestApp.idleUntil(() -> "redeemed".equals(receive("5001").optString("status")));
        assertEquals("qr_code", receive("5001").getString("redeem_method"));
    }

    @Test
    public void aRedeemedVoucherShowsItsDetailsAndAShareQrIsNoRedemptionCode() throws Exception {
        Voucher_DetailV3 detail = open("5001", false);
        detail.findViewById(R.id.btnRedeem).performClick();
        // Permission is granted before btnqr is pressed, so the scanner opens without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnqr).performClick();
        // A share payload is valid QR content elsewhere, but the redeem flow must reject it and
        // leave the code field empty.
        detail.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "share=5002:AG1001"), null);
        assertEquals("Invalid QR", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etReferral)).getText().toString());

        typeCode("VBK901");
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.img_barcode) != null);
        // Dismissing the redeemed dialog and opening a fresh page checks what a later visit to the
        // same copy shows.
        ShadowDialog.getLatestDialog().dismiss();
        Voucher_DetailV3 again = open("5001", false);
        // On a redeemed copy the redeem button is relabelled. Pressing it shows the stored uuid
        // again instead of asking for a code.
        TestApp.idleUntil(() -> "View Redeem Details".equals(((TextView) again.findViewById(R.id.txtRedeem)).getText().toString()));
        again.findViewById(R.id.btnRedeem).performClick();
        assertEquals(receive("5001").getString("uuid"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtContent)).getText().toString());
    }

    @Test
    public void outletsAreFilteredByState() {
        Voucher_DetailV3 detail = open("5001", false);
        // The exact text, singular "outlet" included, is what the page writes for a count of 2.
        assertEquals("2 outlet available", ((TextView) detail.findViewById(R.id.txtOutletNumber)).getText().toString());
        detail.findViewById(R.id.btnRedemptionPoint).performClick();
        Dialog outlets = ShadowDialog.getLatestDialog();
        RecyclerView rv = outlets.findViewById(R.id.rv_outlet);
        TestApp.idleUntil(() -> rv.getChildCount() == 2);
        RecyclerView states = outlets.findViewById(R.id.rv_filter);
        // The two outlets share a single state, so the filter offers one entry. Picking it must
        // still list both outlets.
        assertEquals(1, states.getAdapter().getItemCount());
        states.getChildAt(0).performClick();
        // The filtered list is looked up again in the newest dialog, since picking a state may
        // show a new dialog rather than update the old one.
        RecyclerView inState = ShadowDialog.getLatestDialog().findViewById(R.id.rv_outlet);
        TestApp.idleUntil(() -> inState.getChildCount() == 2);
        inState.getChildAt(0).performClick();
        // Tapping an outlet leads to Travel_Details_V2; screenStarted skips any launch without a
        // component before it.
        Intent hotel = screenStarted(detail);
        assertEquals(Travel_Details_V2.class.getName(), hotel.getComponent().getClassName());
    }

    @Test
    public void aThirdPartyVoucherIsRedeemedOnThePartnersPage() throws Exception {
        Voucher_DetailV3 detail = open("5003", false);
        detail.findViewById(R.id.btnRedeem).performClick();
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes it,
        // so the intent that ended the wait must be kept.
        Intent[] started = new Intent[1];
        TestApp.idleUntil(() -> (started[0] = screenStarted(detail)) != null);
        assertEquals(WebView_ThirdPartyVoucher.class.getName(), started[0].getComponent().getClassName());
        // The partner page is built from the very intent the detail page sent, as Android would
        // start it.
        WebView_ThirdPartyVoucher page = Robolectric.buildActivity(WebView_ThirdPartyVoucher.class, started[0]).setup().get();
        // Reading getLastLoadData assumes the partner page passes its HTML through
        // WebView.loadData.
        String html = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadData().data;
        // The HTML is the failure message, so a failing run prints the page it got.
        assertTrue(html, html.contains("Redeemed. Show code " + receive("5003").getString("uuid")));
        assertEquals("third_party", receive("5003").getString("redeem_method"));
        // opt gives null for a missing key. This confirms partner_token is absent from the record
        // after redemption.
        assertNull(receive("5003").opt("partner_token"));
    }
}
