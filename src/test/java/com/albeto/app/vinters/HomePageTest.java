/*
 * Exercises HomePage_v2 against the test backend: its title and drawer for signed-out and
 * signed-in users, switching language through Language_Selection, and signing out either from the
 * drawer or because the backend no longer lists the user. It also checks which screen and extras
 * each home button starts. Drawer rows are read after laying out the drawer's RecyclerView by
 * hand, since only laid-out rows have view holders. Started intents are read from the Robolectric
 * shadow; where an intent depends on a backend answer, the test idles until one is pending before
 * taking it.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;


/** The start: the launcher, its drawer, the language choice and the drawer's logout. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() {
        // Only the backend is prepared here; each test builds home itself, before or after signing
        // in as it needs.
        TestApp.backend();
    }

    /**
     * Opens the right-hand drawer without animation, then measures the list and lays it out at 600
     * × 2000 pixels so its rows get view holders; findViewHolderForAdapterPosition returns null
     * for rows never laid out.
     */
    private static RecyclerView openDrawer(HomePage_v2 home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        RecyclerView rv = home.findViewById(R.id.rv_drawer);
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 2000);
        return rv;
    }

    /**
     * Reads a drawer row's label; the position must be one that openDrawer has laid out.
     */
    private static String row(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.filterNextTextView)).getText().toString();
    }

    @Test
    public void launcherOpensHomeWithSignedOutDrawer() {
        HomePage_v2 home = TestApp.home();

        assertEquals("Hi", ((TextView) home.findViewById(R.id.txtBigTitle)).getText().toString());
        RecyclerView rv = openDrawer(home);
        // Signed out, the drawer has six rows, with Login first and Search Booking last at
        // position 5.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("Login", row(rv, 0));
        assertEquals("Search Booking", row(rv, 5));
    }

    @Test
    public void choosingALanguageChangesTheTexts() {
        HomePage_v2 home = TestApp.home();
        home.findViewById(R.id.txtLanguage).performClick();
        Language_Selection languages = TestApp.next(home, Language_Selection.class);
        RecyclerView list = languages.findViewById(R.id.rv_language);
        // The language list fills after the activity starts, so the test waits for both entries
        // before laying the list out.
        TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performClick();
        // Idles the main looper so the tap on the second language is handled before Submit is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        languages.findViewById(R.id.btnSubmit).performClick();

        // Submitting starts a fresh home, whose title, first drawer row and language label are now
        // in Malay.
        HomePage_v2 again = TestApp.next(languages, HomePage_v2.class);
        assertEquals("Hai", ((TextView) again.findViewById(R.id.txtBigTitle)).getText().toString());
        RecyclerView rv = openDrawer(again);
        assertEquals("Log Masuk", row(rv, 0));
        assertEquals("Bahasa Melayu", ((TextView) again.findViewById(R.id.txtLanguage)).getText().toString());
    }

    @Test
    public void drawerLogoutSignsOut() {
        TestApp.signIn();
        HomePage_v2 home = TestApp.home();
        RecyclerView rv = openDrawer(home);
        // Signed in, the drawer grows to eight rows, with Logout last at position 7.
        assertEquals(8, rv.getAdapter().getItemCount());
        assertEquals("Logout", row(rv, 7));

        rv.findViewHolderForAdapterPosition(7).itemView.performClick();
        // Logout completes asynchronously; the test waits until the login status preference reads
        // 0.
        TestApp.idleUntil(() -> "0".equals(new Login_Page_Activity().getPreferences(home, "status")));

        // The stored agent must be emptied rather than removed: a missing key would return the
        // default none instead of an empty string.
        assertEquals("", home.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "none"));
        HomePage_v2 after = TestApp.next(home, HomePage_v2.class);
        assertEquals(6, openDrawer(after).getAdapter().getItemCount());
    }

    @Test
    public void agentTheServerNoLongerKnowsIsSignedOut() throws Exception {
        TestApp.signIn();
        // Removes the first user from the backend data, so the check home makes on start no longer
        // finds the signed-in agent.
        Backend.data().getJSONArray("users").remove(0);

        HomePage_v2 home = TestApp.home();
        TestApp.idleUntil(() -> "0".equals(new Login_Page_Activity().getPreferences(home, "status")));

        assertEquals("", home.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "none"));
        // Signing out ends by starting home again.
        TestApp.next(home, HomePage_v2.class);
    }

    @Test
    public void homeEntriesOpenTheScreensNothingElseStarts() {
        HomePage_v2 home = TestApp.home();
        // buttons and screens are parallel arrays: the button at index i must start the class at
        // index i.
        int[] buttons = {R.id.btnCoupon, R.id.btnPayWithRewards, R.id.btnScanReferral, R.id.btnConcierge,
                R.id.btnAmenitiesScan, R.id.btnFreeVoucher};
        Class<?>[] screens = {Coupon_Page.class, PWR_List.class, Scan_QR_Referral.class, Concierge_Main.class,
                Amenities_Scan.class, FreeVoucher_Grabbed_Details_Activity.class};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only what its own
            // click started.
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the last intent, the free-voucher one, which must carry
        // product 301.
        assertEquals("301", started.getStringExtra("ID_PRODUCT"));
    }

    @Test
    public void freeVoucherAndWebsiteEntriesPassWhatTheServerSays() {
        HomePage_v2 home = TestApp.home();
        home.findViewById(R.id.btnGrabFreeVoucher).performClick();
        // This entry starts its screen only after the backend answers. The test waits with peek,
        // which leaves the intent queued for the get below.
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent grabbed = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeVoucherGrab.class.getName(), grabbed.getComponent().getClassName());
        assertEquals("301", grabbed.getStringExtra("vid"));
        assertEquals("Vinters Melaka lobby", grabbed.getStringExtra("redeemat"));

        home.findViewById(R.id.btnWebsite).performClick();
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent website = shadowOf(home).getNextStartedActivity();
        assertEquals(WebView_ThirdParty.class.getName(), website.getComponent().getClassName());
        assertEquals("https://vinters.example", website.getStringExtra("URL"));
    }

    @Test
    public void referralEntriesPassWhatTheServerSaysOfTheSignedInUser() {
        HomePage_v2 home = TestApp.home();
        // Signing in after home is built is deliberate: the referral entries are expected to use
        // the user who is signed in when they are tapped.
        TestApp.signIn();

        home.findViewById(R.id.btnReferralReport).performClick();
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent report = shadowOf(home).getNextStartedActivity();
        assertEquals(Referral_Report.class.getName(), report.getComponent().getClassName());
        // The name and email passed are the ones the backend holds for the signed-in user.
        assertEquals("Aina Guest", report.getStringExtra("name"));
        assertEquals(TestApp.EMAIL, report.getStringExtra("email"));

        home.findViewById(R.id.btnDownline).performClick();
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent downline = shadowOf(home).getNextStartedActivity();
        assertEquals(Referral_Details_List.class.getName(), downline.getComponent().getClassName());
        assertEquals("level_1", downline.getStringExtra("level"));
        // The downline screen gets level_1 and a user_detail string that contains AINA1001.
        assertTrue(downline.getStringExtra("user_detail").contains("AINA1001"));
    }
}
