/*
 * Robolectric tests for registration, password reset, the profile screen and the about page. Each
 * test drives real screens by clicking views and reading their texts, then checks the records held
 * by Backend. setUp runs before each test: it calls TestApp.backend() and gives the shadowed
 * Geocoder a single Kuala Lumpur address. searchPlace picks that place through the autocomplete
 * screen and hands the result back to the calling screen, and alert waits for a screen's answer
 * dialog. The registration-error test relies on a user already registered at TestApp.EMAIL, and
 * the users list holds exactly one record before it submits.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.scottyab.aescrypt.AESCrypt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.Backend;

/** Register, reset password, profile and about us. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountTest.DeviceGeocoder.class)
public class AccountTest {

    @Before
    public void setUp() {
        TestApp.backend();
        // The one Address sets feature name, first address line, coordinates, locality, postcode
        // and country. The register and profile screens fill their city, address, postcode and
        // latitude fields from these values, as the later assertions check.
        Address place = new Address(Locale.US);
        place.setFeatureName("Menara Tiga");
        place.setAddressLine(0, "3 Jalan Tun Razak, 50400 Kuala Lumpur");
        place.setLatitude(3.1579);
        place.setLongitude(101.7116);
        place.setLocality("Kuala Lumpur");
        place.setAdminArea("Wilayah Persekutuan");
        place.setPostalCode("50400");
        place.setCountryName("Malaysia");
        place.setCountryCode("MY");
        // The field is static, so every Geocoder instance the screens create shares it. Each test
        // reassigns it to a fresh fixed-size list of one element.
        DeviceGeocoder.places = Arrays.asList(place);
    }

    /** The device's geocoder, knowing one place (Robolectric's answers only its listener forms). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Shared by all shadowed Geocoder instances and assigned in setUp, so it is null until
         * setUp has run.
         */
        static List<Address> places;

        /**
         * Ignores the name and the max count and returns the same list, so any typed search finds
         * the one place.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return places;
        }

        /**
         * Reverse lookups also ignore their arguments, so coordinates resolve to the same single
         * place.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return places;
        }
    }

    /**
     * Throws ClassCastException if the view is not an EditText, and NullPointerException if the id
     * is not in the screen's layout.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, EditText included, and returns the displayed text as a String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the screen's place search, types in the Places stand-in and picks its first answer. */
    static void searchPlace(Activity screen, String typed) {
        // Clicking the field starts the autocomplete activity for a result. Robolectric records
        // that intent instead of running it, so the next line takes it and builds the search
        // screen from it.
        screen.findViewById(R.id.autocomplete_places).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, sent.intent).setup().get();
        // The search screen's content root holds one ViewGroup whose children are used by
        // position: 0 is the query field, 1 runs the search and 3 is the answer list.
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(typed);
        layout.getChildAt(1).performClick();
        ListView list = (ListView) layout.getChildAt(3);
        // A ListView has no child rows until it is measured and laid out, so without this pass
        // getChildAt(0) would return null. 600 by 1000 pixels gives room for at least the first
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        // Clicking position 0 picks the first answer, and the search screen is expected to finish
        // with a result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(search.isFinishing());
        // Hands the search's result code and intent to the calling screen, as if the system had
        // returned from the search.
        shadowOf(screen).receiveResult(sent.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void registerWithPlaceAndReferralCodeThenSignedIn() throws Exception {
        // Starts from the login screen and follows its register button, so the test uses the same
        // intent the app builds.
        Login_Page_Activity login = AccountSignInTest.openLogin();
        login.findViewById(R.id.btnRegister).performClick();
        Register_Page_Acitivity register = TestApp.next(login, Register_Page_Acitivity.class);
        assertEquals("Company name", text(register, R.id.txtCompany_name));
        register.findViewById(R.id.txtTOC).performClick();
        TOC_Page terms = TestApp.next(register, TOC_Page.class);
        // The terms text loads asynchronously, so the test waits until it is non-empty before
        // checking how it starts.
        TestApp.idleUntil(() -> text(terms, R.id.txtDesc).length() > 0);
        assertTrue(text(terms, R.id.txtDesc).startsWith("A booking is confirmed once it is paid."));

        type(register, R.id.etFullName, "Mei Lin");
        type(register, R.id.etEmail, "mei@mail.example");
        type(register, R.id.etPassword, "longenough");
        type(register, R.id.etRePassword, "longenough");
        type(register, R.id.etTelNo, "198765432");
        searchPlace(register, "Menara Tiga");
        // The picked place fills the autocomplete field with the feature name and address line
        // joined by a space, and fills the city from the locality.
        assertEquals("Menara Tiga 3 Jalan Tun Razak, 50400 Kuala Lumpur", text(register, R.id.autocomplete_places));
        assertEquals("Kuala Lumpur", text(register, R.id.etCity));
        ((CheckBox) register.findViewById(R.id.cb_referral)).setChecked(true);
        // Ticking the referral box reveals the layout that holds the QR button and the code field.
        assertEquals(View.VISIBLE, register.findViewById(R.id.referral_layout).getVisibility());
        // The camera permission and the camera feature are both set before the tap, so the QR
        // button is expected to open a dialog holding a QRCodeReaderView.
        shadowOf(register.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(register.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        register.findViewById(R.id.btnqr).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.qrdecoderview) instanceof QRCodeReaderView);
        // The register screen is the reader's listener. A text that does not decrypt is answered
        // with an "Invalid QR code" toast.
        register.onQRCodeRead("not a code", null);
        assertEquals("Invalid QR code", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.btnqr).performClick();
        // The reader is opened again, then a code encrypted with AESCrypt under the screen's key
        // is read, and its plaintext becomes the referral code.
        register.onQRCodeRead(AESCrypt.encrypt("REPLACE_WITH_REFERRAL_QR_KEY", "AINA1001"), null);
        assertEquals("AINA1001", text(register, R.id.etreferral_code));
        ((CheckBox) register.findViewById(R.id.cb_terms)).setChecked(true);
        register.findViewById(R.id.btnSubmit).performClick();
        // Success is observed through the login preference "status" becoming "1", read through a
        // fresh Login_Page_Activity instance.
        TestApp.idleUntil(() -> "1".equals(new Login_Page_Activity().getPreferences(register, "status")));

        JSONObject user = Backend.find("users", "email", "mei@mail.example");
        assertEquals("Mei Lin", user.getString("full_name"));
        // The place's country is stored as the dialling code "60" and the lower-case code "my".
        // The latitude is stored as a string and the scanned code as referred_by.
        assertEquals("60", user.getString("country_code"));
        assertEquals("my", user.getString("country"));
        assertEquals("Kuala Lumpur", user.getString("city"));
        assertEquals("3.1579", user.getString("latitude"));
        assertEquals("AINA1001", user.getString("referred_by"));
        // The agent the backend gave the new record is the one saved in the LoginItemUser
        // preferences, which ties the signed-in session to that record.
        assertEquals(user.getString("agent"), register.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", ""));
    }

    @Test
    public void registerChecksTheFormThenTheServer() {
        TestApp.home();
        // Builds the register screen directly, without going through the login screen.
        Register_Page_Acitivity register = Robolectric.buildActivity(Register_Page_Acitivity.class).setup().get();
        View submit = register.findViewById(R.id.btnSubmit);
        // The clicks trace the validation order: empty required fields, then email format (shown
        // as a field error), then password mismatch, then length under 8, then unticked terms.
        // Each failed check stops the submit, so the next message appears only once the previous
        // one is fixed.
        submit.performClick();
        assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etFullName, "Aina Two");
        type(register, R.id.etEmail, "not-an-email");
        type(register, R.id.etPassword, "short");
        submit.performClick();
        assertEquals("Invalid email address", ((EditText) register.findViewById(R.id.etEmail)).getError().toString());
        type(register, R.id.etEmail, TestApp.EMAIL);
        submit.performClick();
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etRePassword, "short");
        submit.performClick();
        assertEquals("The password must have at least 8 characters", ShadowToast.getTextOfLatestToast());
        type(register, R.id.etPassword, "longenough");
        type(register, R.id.etRePassword, "longenough");
        submit.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You must agree"));
        ((CheckBox) register.findViewById(R.id.cb_terms)).setChecked(true);
        submit.performClick();
        // With every local check passing, the request reaches the server, which refuses the
        // already registered email. The users list still holds one record, so nothing was added.
        TestApp.idleUntil(() -> "This email is already registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.list("users").length());
    }

    @Test
    public void resetPasswordSendsALinkToAKnownEmail() throws Exception {
        Login_Page_Activity login = AccountSignInTest.openLogin();
        assertEquals("Forgot password?", text(login, R.id.txtResetPassword));
        login.findViewById(R.id.txtResetPassword).performClick();
        Forget_Password_Acitivity reset = TestApp.next(login, Forget_Password_Acitivity.class);

        // A value without "@" fails locally as a field error. A well-formed but unknown email
        // passes that check and is refused by the server with a toast.
        type(reset, R.id.etEmail, "nobody");
        reset.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Invalid email address", ((EditText) reset.findViewById(R.id.etEmail)).getError().toString());
        type(reset, R.id.etEmail, "nobody@mail.example");
        reset.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(() -> "No account found for this email.".equals(ShadowToast.getTextOfLatestToast()));

        // For the registered email, the server stores a password_resets entry carrying that user's
        // agent, and the screen shows a confirming alert.
        type(reset, R.id.etEmail, TestApp.EMAIL);
        reset.findViewById(R.id.btnSubmit).performClick();
        assertEquals("A link to reset your password has been sent to " + TestApp.EMAIL + ".", alert());
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestApp.AGENT, Backend.list("password_resets").getJSONObject(0).getString("agent"));
        // Pressing the alert's positive button and idling the main looper lets the reset screen
        // finish.
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(reset.isFinishing());
    }

    /** The message of the alert the screen shows once its request has answered (not its progress dialog). */
    static String alert() {
        // The latest dialog may be the screen's ProgressDialog, which is itself an AlertDialog, so
        // the wait skips it. It also requires the dialog to be showing.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Signs in, opens home and taps drawer row 2, which is expected to start UserProfile_V2. It
     * returns only once the name field has been filled from the backend.
     */
    static UserProfile_V2 openProfile() {
        TestApp.signIn();
        HomePage_v2 home = TestApp.home();
        RecyclerView rv = AccountSignInTest.drawer(home);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        UserProfile_V2 profile = TestApp.next(home, UserProfile_V2.class);
        TestApp.idleUntil(() -> text(profile, R.id.etFullName).length() > 0);
        return profile;
    }

    @Test
    public void profileShowsTheUserAndSavesChangesWithAPlace() throws Exception {
        UserProfile_V2 profile = openProfile();
        assertEquals(TestApp.EMAIL, text(profile, R.id.etEmail));
        // The IC number is shown with its last four digits masked, while the backend keeps them in
        // full, as the later ic_no assertion shows.
        assertEquals("900101-14-****", text(profile, R.id.etICNo));
        assertEquals("AINA1001", text(profile, R.id.txtreferral_code));
        assertEquals("01-01-1990", text(profile, R.id.etDOB));
        // Spinners are preset from the stored user. "Female" shown here is saved back as "f".
        assertEquals("Female", ((Spinner) profile.findViewById(R.id.spinner_gender)).getSelectedItem());
        assertEquals("Malaysia", ((Spinner) profile.findViewById(R.id.spinner_countryname)).getSelectedItem());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.password_layout).getVisibility());

        type(profile, R.id.etFullName, "Aina Binti Guest");
        // The company section is expanded before its name field is typed into.
        profile.findViewById(R.id.btnExpandCompany).performClick();
        type(profile, R.id.etCompany_name, "Tan & Sons Sdn Bhd");
        searchPlace(profile, "Menara Tiga");
        assertEquals("Menara Tiga 3 Jalan Tun Razak, 50400 Kuala Lumpur", text(profile, R.id.autocomplete_places));
        // The place pick also splits into separate address-line and postcode fields.
        assertEquals("3 Jalan Tun Razak, 50400 Kuala Lumpur", text(profile, R.id.etAddress));
        assertEquals("50400", text(profile, R.id.etPostcode));
        // Saving sends the whole form. The masked IC on screen does not replace the full number
        // stored in the backend.
        profile.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals("Your profile has been updated.", alert());

        JSONObject user = Backend.user(TestApp.AGENT);
        assertEquals("Aina Binti Guest", user.getString("full_name"));
        assertEquals("Tan & Sons Sdn Bhd", user.getString("company_name"));
        assertEquals("3 Jalan Tun Razak, 50400 Kuala Lumpur", user.getString("address"));
        assertEquals("900101-14-5678", user.getString("ic_no"));
        assertEquals("my", user.getString("country"));
        assertEquals("3.1579", user.getString("latitude"));
        assertEquals("f", user.getString("gender"));
    }

    @Test
    public void profilePasswordChangeNeedsTheCurrentOne() throws Exception {
        UserProfile_V2 profile = openProfile();
        // Length is checked locally first, so a new password under 8 characters is refused before
        // the wrong current password is ever sent.
        type(profile, R.id.etOldPassword, "wrong-one");
        type(profile, R.id.etNewPassword, "short");
        profile.findViewById(R.id.btnSavePassword).performClick();
        assertEquals("The password must have at least 8 characters", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.etNewPassword, "newsecret99");
        type(profile, R.id.etRePassword, "newsecret99");
        // With a valid, matching new password the request reaches the server, which refuses the
        // wrong current password.
        profile.findViewById(R.id.btnSavePassword).performClick();
        TestApp.idleUntil(() -> "Your current password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        type(profile, R.id.etOldPassword, TestApp.PASSWORD);
        // With the right current password the change succeeds. The screen then clears the
        // old-password field, which is the signal the test waits for, and the backend stores the
        // new password as typed.
        profile.findViewById(R.id.btnSavePassword).performClick();
        TestApp.idleUntil(() -> text(profile, R.id.etOldPassword).isEmpty());
        assertEquals("newsecret99", Backend.user(TestApp.AGENT).getString("password"));
    }

    @Test
    public void aboutUsShowsTheCompanyAndDialsItsNumbers() {
        HomePage_v2 home = TestApp.home();
        // Drawer row 3 opens AboutUs_Page. Its texts come from the backend, so the test waits for
        // the phone line to fill.
        AccountSignInTest.drawer(home).findViewHolderForAdapterPosition(3).itemView.performClick();
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        AboutUs_Page about = TestApp.next(home, AboutUs_Page.class);
        TestApp.idleUntil(() -> text(about, R.id.txtPhone).length() > 0);

        assertEquals("Address : 12 Jalan Ampang, 50450, Kuala Lumpur, Kuala Lumpur", text(about, R.id.txtAddress));
        assertEquals("Stay a little longer", text(about, R.id.txtCatchPhrase));
        assertTrue(text(about, R.id.txtDesc).contains("Free breakfast for members"));
        assertEquals("Email : hello@vinters.example", text(about, R.id.txtEmail));
        // The email line is linkified and holds exactly one URL span.
        assertEquals(1, ((TextView) about.findViewById(R.id.txtEmail)).getUrls().length);
        // Each phone line starts an ACTION_DIAL intent with a tel: URI of its own number, so the
        // dialer opens without placing a call.
        about.findViewById(R.id.txtOfficeLine).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60321234567", dial.getDataString());
        about.findViewById(R.id.txtPhone).performClick();
        assertEquals("tel:+60321234568", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
