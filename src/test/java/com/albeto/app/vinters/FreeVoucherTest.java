/*
 * Drives the free-voucher screens against the test backend. The first is the grabbed-voucher
 * details for product 301, whose redemption code the server checks. The second is the grab notice,
 * which counts the days to expiry and links to the offers page. setUp prepares the backend and the
 * home screen first, and redeem types a code, taps redeem and idles until the screen shows the
 * expected message.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The free-voucher screens on their fixed hosts: a grabbed voucher and its redemption, the grab notice and the offers site. */
@RunWith(RobolectricTestRunner.class)
public class FreeVoucherTest {

    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.home();
    }

    /**
     * Waits for the exact message rather than reading it at once, since the server's answer
     * arrives after the tap; a different earlier message on the same page does not end the wait.
     */
    static void redeem(FreeVoucher_Grabbed_Details_Activity page, String code, String shown) {
        ((EditText) page.findViewById(R.id.etredemption)).setText(code);
        page.findViewById(R.id.buttonredeem).performClick();
        TextView message = page.findViewById(R.id.txtMessageRedeem);
        TestApp.idleUntil(() -> shown.equals(message.getText().toString()));
    }

    @Test
    public void aGrabbedVoucherIsShownAndRedeemedOnce() throws Exception {
        FreeVoucher_Grabbed_Details_Activity page = Robolectric.buildActivity(FreeVoucher_Grabbed_Details_Activity.class,
                new Intent().putExtra("ID_PRODUCT", "301")).setup().get();
        // The main layout turns visible only once the voucher has loaded, so the texts are read
        // after that.
        TestApp.idleUntil(() -> page.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals("Free cendol at Jonker Walk", ((TextView) page.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Voucher ID : FV-000301", ((TextView) page.findViewById(R.id.txtVoucher_No)).getText().toString());
        assertEquals("Vinters Melaka lobby", ((TextView) page.findViewById(R.id.txtRedeemAt)).getText().toString());

        // Order matters: a wrong code first, then the right one, then the right one again, which
        // must be refused because the voucher's backend status is now redeem.
        redeem(page, "NOPE", "Invalid redeem code");
        redeem(page, "MLK301", "Redeem voucher success.");
        // A successful redemption hides the large code-entry layout.
        assertEquals(View.GONE, page.findViewById(R.id.etredemption_layout_big).getVisibility());
        assertEquals("redeem", Backend.find("free_vouchers", "vid", "301").getString("status"));
        redeem(page, "MLK301", "Voucher already redeemed");
    }

    @Test
    public void theGrabNoticeCountsTheDaysAndLeadsToTheOffersSite() {
        // The expiry is ten days from now, 10 × 24 × 3600 × 1000 = 864,000,000 ms, formatted as
        // yyyy-MM-dd, so the notice should count 10 days.
        Intent grabbed = new Intent(RuntimeEnvironment.getApplication(), FreeVoucherGrab.class)
                .putExtra("vid", "301").putExtra("filepath", "fv301").putExtra("redeemat", "Vinters Melaka lobby")
                .putExtra("expired", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                        .format(new java.util.Date(System.currentTimeMillis() + 10L * 24 * 3600 * 1000)));
        FreeVoucherGrab grab = Robolectric.buildActivity(FreeVoucherGrab.class, grabbed).setup().get();
        String days = ((TextView) grab.findViewById(R.id.txtalert2)).getText().toString();
        assertTrue(days, days.startsWith("You are required to use this voucher in 10 days."));
        assertTrue(days, days.contains("Redeem your voucher at Vinters Melaka lobby"));
        grab.findViewById(R.id.txtalert3).performClick();
        // Tapping the link line starts the offers web screen, and the test checks the URL its
        // WebView last loaded.
        WebView_Voucher offers = TestApp.next(grab, WebView_Voucher.class);
        assertEquals("http://offers.example/", shadowOf((WebView) offers.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
