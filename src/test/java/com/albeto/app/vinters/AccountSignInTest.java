/*
 * Robolectric tests that drive the sign-in screen and check its effects in the Backend records.
 * Each test reaches Login_Page_Activity the way a signed-out user does, through the home drawer's
 * first row. Results are read from the stored "status" preference, the LoginItemUser preferences,
 * the latest toast and the backend's users and devices lists. Facebook and Google sign-in screens
 * can't run here, so the tests check the intent the SDK would launch. They then either set the
 * profile fields and run the first-time check tasks directly, or deliver an activity result. Waits
 * go through TestApp.idleUntil because the screen's requests finish asynchronously.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.scottyab.aescrypt.AESCrypt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Sign-in: e-mail and password, Facebook and Google with the first-time referral dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    /**
     * JUnit runs this before every test, so each one starts from TestApp.backend().
     */
    @Before
    public void setUp() {
        TestApp.backend();
    }

    /** The sign-in page as a signed-out user opens it: the home drawer's "Login" row. */
    static Login_Page_Activity openLogin() {
        HomePage_v2 home = TestApp.home();
        RecyclerView rv = drawer(home);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only queues the launch, so the test waits until a started activity is recorded
        // before TestApp.next builds it.
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return TestApp.next(home, Login_Page_Activity.class);
    }

    /**
     * Opens the drawer without animation, then measures it and lays it out at 600 by 2000; without
     * a layout pass the RecyclerView creates no view holders, and findViewHolderForAdapterPosition
     * returns null.
     */
    static RecyclerView drawer(Activity screen) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        RecyclerView rv = screen.findViewById(R.id.rv_drawer);
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 2000);
        return rv;
    }

    /**
     * Takes an Activity or a Dialog because both expose findViewById; any other object fails the
     * Dialog cast with ClassCastException.
     */
    static void type(Object screen, int id, String text) {
        EditText field = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        field.setText(text);
    }

    /**
     * Reads the same preference the app writes: "" before any sign-in, "1" once signed in, as the
     * tests assert.
     */
    static String status(Activity a) {
        return new Login_Page_Activity().getPreferences(a, "status");
    }

    @Test
    public void signInWithEmailAndPassword() throws Exception {
        Login_Page_Activity login = openLogin();
        // Committed before the login click so the sign-in carries this token, which the devices
        // check further down looks for.
        login.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).edit().putString("device_token", "tok-1").commit();
        assertEquals("Sign in with Facebook", ((Button) login.findViewById(R.id.btnLoginFb)).getText().toString());
        assertEquals("Sign in with Google", ((Button) login.findViewById(R.id.btnLoginGoogle)).getText().toString());

        // With both fields empty, the screen only shows a toast; no request is made and status
        // stays unchanged.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please fill in both field", ShadowToast.getTextOfLatestToast());

        type(login, R.id.eTusername, TestApp.EMAIL);
        type(login, R.id.eTpassword, "wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        TestApp.idleUntil(() -> "Wrong password. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password leaves status "", so nothing was stored.
        assertEquals("", status(login));

        type(login, R.id.eTpassword, TestApp.PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        TestApp.idleUntil(() -> "1".equals(status(login)));
        assertEquals("Welcome back, Aina Guest!", ShadowToast.getTextOfLatestToast());
        assertEquals(TestApp.AGENT, login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", ""));
        assertEquals("no", login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("fromfb", ""));
        TestApp.idleUntil(() -> Backend.find("devices", "device_id", "tok-1") != null);
        assertEquals(TestApp.AGENT, Backend.find("devices", "device_id", "tok-1").getString("agent"));
        // A signed-in user's home drawer is expected to show 8 rows.
        assertEquals(8, drawer(TestApp.home()).getAdapter().getItemCount());
    }

    @Test
    public void facebookFirstTimerGivesEmailAndReferralCodeThenSignsInDirectly() throws Exception {
        Login_Page_Activity login = openLogin();
        login.findViewById(R.id.btnLoginFb).performClick();
        // The button's only visible effect here is the FacebookActivity launch for a result; the
        // test checks that intent and goes no further with it.
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), sdk.intent.getComponent().getClassName());

        // The Graph "me" request needs facebook.com; what it hands the app: an id and names, no e-mail.
        login.str_id = "fb-77";
        login.str_firstname = "Farid";
        login.str_lastname = "Bakar";
        login.str_email = "";
        // An empty str_email makes the first-time dialog appear, with its Facebook Login title.
        login.new FBCheckingFirstTime().execute();
        Dialog dialog = firstTimeDialog();
        assertEquals("Facebook Login", ((TextView) dialog.findViewById(R.id.txtBigTitle)).getText().toString());

        type(dialog, R.id.etEmail, "farid@mail.example");
        type(dialog, R.id.etReferral, "NOPE");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The terms check comes before the referral code is checked, so the unchecked box gives
        // this toast without a request.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must agree"));
        ((CheckBox) dialog.findViewById(R.id.cb_terms)).setChecked(true);
        dialog.findViewById(R.id.btnSubmit).performClick();
        // An unknown code is rejected by the server with a toast, and the user stays signed out.
        TestApp.idleUntil(() -> "This referral code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", status(login));

        // Each run of the task shows a fresh dialog, so the retry fills in new fields.
        login.new FBCheckingFirstTime().execute();
        dialog = firstTimeDialog();
        type(dialog, R.id.etEmail, "farid@mail.example");
        type(dialog, R.id.etReferral, "AINA1001");
        ((CheckBox) dialog.findViewById(R.id.cb_terms)).setChecked(true);
        dialog.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(() -> "1".equals(status(login)));

        JSONObject user = Backend.find("users", "facebook_id", "fb-77");
        assertEquals("farid@mail.example", user.getString("email"));
        assertEquals("AINA1001", user.getString("referred_by"));
        assertEquals(user.getString("agent"), login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", ""));
        assertEquals("yes", login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("fromfb", ""));

        // Next time the account is found and the app signs in without the dialog.
        new Login_Page_Activity().setPreferences(login, "status", "0");
        Dialog before = ShadowDialog.getLatestDialog();
        login.str_email = "farid@mail.example";
        login.new FBCheckingFirstTimeEmail().execute();
        TestApp.idleUntil(() -> "1".equals(status(login)));
        // Exactly one user holds fb-77, so signing in again creates no second account.
        assertEquals(1, count("facebook_id", "fb-77"));
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either no dialog opened after the snapshot, or the newest one lacks the referral
        // radioGroup, which means no first-time dialog appeared.
        assertTrue(latest == before || latest.findViewById(R.id.radioGroup) == null);
    }

    @Test
    public void googleFirstTimerSkipsTheReferralCodeAndIsSignedInWithGoogle() throws Exception {
        Login_Page_Activity login = openLogin();
        login.findViewById(R.id.btnLoginGoogle).performClick();
        ShadowActivity.IntentForResult sdk = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), sdk.intent.getComponent().getClassName());
        // The request code must match GoogleSignInCode or the result below would not be routed to
        // the sign-in handling.
        assertEquals(Login_Page_Activity.GoogleSignInCode, sdk.requestCode);

        // What Google's sign-in screen hands back for a chosen account.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "g-55").put("email", "gina@mail.example").put("displayName", "Gina Tan")
                .put("expirationTime", Long.MAX_VALUE / 1000).put("obfuscatedIdentifier", "g-55")
                .put("grantedScopes", new org.json.JSONArray()).toString());
        // Delivers the result as if the sign-in screen had closed with RESULT_OK and this account
        // in its data.
        shadowOf(login).receiveResult(sdk.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        Dialog dialog = firstTimeDialog();
        assertEquals("Do you have a referral code?", ((TextView) dialog.findViewById(R.id.txtBigTitle)).getText().toString());

        // Choosing no code and leaving the dialog signs in without any referral.
        dialog.findViewById(R.id.radio_no_code).performClick();
        dialog.findViewById(R.id.exitBtn).performClick();
        TestApp.idleUntil(() -> "1".equals(status(login)));

        JSONObject user = Backend.find("users", "google_id", "g-55");
        assertEquals("Gina Tan", user.getString("full_name"));
        // A Google-created user has an empty facebook_id, not a missing one.
        assertEquals("", user.getString("facebook_id"));
        assertEquals(user.getString("agent"), login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", ""));
    }

    @Test
    public void referralQrFillsTheFirstTimeDialog() throws Exception {
        // The camera feature and the granted permission are both set up so the QR button opens the
        // scanner dialog instead of stopping early.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Login_Page_Activity login = openLogin();
        shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        login.str_id = "fb-88";
        login.str_firstname = "Qi";
        login.str_lastname = "Ra";
        login.str_email = "qi@mail.example";
        login.new FBCheckingFirstTimeEmail().execute();
        firstTimeDialog().findViewById(R.id.btnqr).performClick();
        Dialog scanner = ShadowDialog.getLatestDialog();
        assertTrue(scanner.findViewById(R.id.qrdecoderview) instanceof QRCodeReaderView);
        login.onQRCodeRead("not a code", null);
        assertEquals("Invalid QR", ShadowToast.getTextOfLatestToast());
        // The toast is reset so the second assertion can only pass on a toast from the second
        // call.
        ShadowToast.reset();
        login.onQRCodeRead("hello", null);
        assertEquals("Invalid QR", ShadowToast.getTextOfLatestToast());

        // A value encrypted with AESCrypt from the referral code decodes into the dialog's
        // referral field, which allows the full submit path.
        login.onQRCodeRead(AESCrypt.encrypt("REPLACE_WITH_REFERRAL_QR_KEY", "AINA1001"), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("AINA1001", ((EditText) dialog.findViewById(R.id.etReferral)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cb_terms)).setChecked(true);
        dialog.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(() -> "1".equals(status(login)));
        assertEquals("AINA1001", Backend.find("users", "facebook_id", "fb-88").getString("referred_by"));
    }

    /** The first-time dialog (popup_fb_first_login), once the check behind it has answered. */
    static Dialog firstTimeDialog() {
        // Waits for a showing dialog that contains radioGroup, so a different dialog that opened
        // first isn't returned.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * optString gives "" for a user without the key, so such users never match a non-empty value;
     * Backend.list is called on every pass of the loop.
     */
    private static int count(String key, String value) throws Exception {
        int n = 0;
        for (int i = 0; i < Backend.list("users").length(); i++) {
            n += value.equals(Backend.list("users").getJSONObject(i).optString(key)) ? 1 : 0;
        }
        return n;
    }
}
