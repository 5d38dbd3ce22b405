/*
 * Walks through scanning a referral QR from the home page's scan button to the stored referrer,
 * against backend data that is reset and signed into before each test. An encrypted code opens
 * Add_Referral with the code filled in. Submitting it stores the referrer, and a second submit
 * brings up a refusal dialog. A code encrypted with another key, or a scan made with the staff
 * role, is refused with a toast, and nothing is stored.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.scottyab.aescrypt.AESCrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Scan_QR_Referral from the home page: a referral code QR leads to Add_Referral; other QRs are refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanReferralTest {

    /**
     * Sign-in comes last because it logs in against the backend data that the earlier calls reset
     * and seed.
     */
    @Before
    public void setUp() throws Exception {
        VoucherHelp.allowCamera();
        TestApp.backend();
        VoucherHelp.addDan();
        TestApp.signIn();
    }

    /**
     * Clicks the home page's scan button, then builds the screen from the intent that click sent;
     * TestApp.next fails the test if a different screen was started.
     */
    static Scan_QR_Referral open() {
        HomePage_v2 home = TestApp.home();
        home.findViewById(R.id.btnScanReferral).performClick();
        return TestApp.next(home, Scan_QR_Referral.class);
    }

    @Test
    public void aReferralCodeQrAddsTheReferrer() throws Exception {
        Scan_QR_Referral scan = open();
        // Referral_Details_List draws a referral code this way.
        scan.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "DAN1002"), null);
        Add_Referral add = TestApp.next(scan, Add_Referral.class);
        assertEquals("DAN1002", ((EditText) add.findViewById(R.id.etReferral)).getText().toString());
        add.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(() -> add.isFinishing());
        // The scanned code DAN1002 ends up stored as the agent id AG1002, not as the code itself.
        assertEquals("AG1002", Backend.find("users", "agent", TestApp.AGENT).getString("referred_by"));

        // Scanning the same code again still reaches Add_Referral; the refusal only appears after
        // submit, as an alert dialog.
        Scan_QR_Referral second = open();
        second.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "DAN1002"), null);
        Add_Referral again = TestApp.next(second, Add_Referral.class);
        again.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "You already have a referrer".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void aQrOfAnotherKeyOrAStaffUserIsRefused() throws Exception {
        Scan_QR_Referral scan = open();
        scan.onQRCodeRead(AESCrypt.encrypt("another key", "DAN1002"), null);
        assertEquals(scan.getString(R.string.invalid_qr), ShadowToast.getTextOfLatestToast());
        assertEquals(true, scan.isFinishing());

        // The role is changed in the login preferences before the next scan, so that scan is made
        // as a staff user.
        scan.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit().putString("role", "staff").commit();
        Scan_QR_Referral staff = open();
        staff.onQRCodeRead(AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", "DAN1002"), null);
        assertEquals(staff.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        // optString gives "" when the field is absent, so this checks that no referrer was
        // written.
        assertEquals("", Backend.find("users", "agent", TestApp.AGENT).optString("referred_by"));
    }
}
