/*
 * Exercises the referral screens against the test backend on a phone-sized configuration. It
 * covers the monthly report with its totals and paging, converting rewards to points, cash-out
 * with its bank accounts, the cash and points record, and the downline with its invites and codes.
 * setUp prepares the backend, moves the seed rewards into the current and previous month so the
 * report's month filter finds them, and signs in. Tests add records through Backend.list before
 * opening a screen, then use helpers to find dialogs, click rows and read text. last() returns the
 * newest stored record, so a test can check what a screen sent.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The referral report, cash-out, transaction history and downline (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReferralTest {

    /**
     * The current month as yyyy-MM, fixed when the class loads. Added rewards and cash-outs are
     * stamped with it.
     */
    static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());
    /**
     * Going back as many days as today's day of the month lands on the last day of the previous
     * month. For example, on the 15th, going back 15 days gives the last day of the prior month,
     * and formatting that gives last month's yyyy-MM.
     */
    static final String LAST_MONTH = new SimpleDateFormat("yyyy-MM").format(new Date(System.currentTimeMillis() - 86400000L * new Date().getDate()));

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        // The seed's rewards of December and November 2026 are moved into this month and the last.
        JSONArray rewards = Backend.list("referral_rewards");
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject o = rewards.getJSONObject(i);
            // Any reward not dated in the first month goes to LAST_MONTH.
            String month = o.getString("date_insert").startsWith("2026-12") ? MONTH : LAST_MONTH;
            // substring(7) keeps the "-dd hh:mm:ss" tail, so only the year and month change and
            // the day and time stay as seeded.
            o.put("date_insert", month + o.getString("date_insert").substring(7));
        }
        TestApp.signIn();
    }

    /** The report as the home page opens it: name and e-mail from the profile. */
    static Referral_Report report() {
        // The report shows these two extras in txtName and txtEmail, as the first test asserts.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Referral_Report.class)
                .putExtra("name", "Aina Guest").putExtra("email", TestApp.EMAIL);
        Referral_Report report = Robolectric.buildActivity(Referral_Report.class, intent).setup().get();
        // The available total ending in "MYR" is taken as the sign that the report's data has
        // loaded.
        TestApp.idleUntil(() -> text(report, R.id.txtAvailable).endsWith("MYR"));
        return report;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity version, for views inside a dialog.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void reward(String id, String status, String amount) throws Exception {
        // The reward belongs to TestApp.AGENT and is dated the first of the current month, so it
        // counts for the signed-in user in the report's default month.
        Backend.list("referral_rewards").put(Backend.json("pay_reward_id", id, "agent", TestApp.AGENT, "customer_id", "C201",
                "total_spend", 100.0, "ref_no", "INV-" + id, "rate", "5", "amount", amount, "status", status,
                "date_insert", MONTH + "-01 08:00:00", "date_update", ""));
    }

    @Test
    public void reportShowsTotalsAndPagesThroughTheMonth() throws Exception {
        // Nine extra approved rewards join the seeds, giving 12 rows this month: more than the
        // first page of 10, as the later count of 12 shows.
        for (int i = 0; i < 9; i++) reward("P" + i, "approved", "1.00");
        Referral_Report report = report();

        assertEquals("Aina Guest", text(report, R.id.txtName));
        assertEquals(TestApp.EMAIL, text(report, R.id.txtEmail));
        assertEquals("112.00 MYR", text(report, R.id.txtCommision));
        // Available 92.00 is the commission of 112.00 less the 20.00 cashed out. The pending 10.00
        // is shown apart.
        assertEquals("92.00 MYR", text(report, R.id.txtAvailable));
        assertEquals("20.00 MYR", text(report, R.id.txtCashOut));
        assertEquals("10.00 MYR", text(report, R.id.txtPending));
        assertEquals("200", text(report, R.id.txtPoint));
        assertEquals(View.VISIBLE, report.findViewById(R.id.btnCashOut).getVisibility());

        RecyclerView list = report.findViewById(R.id.rv_list);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 60); // not near the end yet: nothing more is asked for
        // Fifteen rounds of 100 ms looper idling plus 50 ms of real sleep give any load started by
        // the small scroll time to finish. That makes the unchanged count of 10 mean no load was
        // asked for.
        for (int i = 0; i < 15; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling far past the end brings in the last two rows, making 12.
        list.scrollBy(0, 20000);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        report.findViewById(R.id.btnOtherMonth).performClick();
        Dialog picker = dialogWith(R.id.datepicker);
        String[] last = LAST_MONTH.split("-");
        ((android.widget.DatePicker) picker.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(last[0]), Integer.parseInt(last[1]) - 1, 1);
        picker.findViewById(R.id.doneBtn).performClick();
        // The previous month holds one reward row, and its commission summary reads 15.00 MYR.
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("15.00 MYR", text(report, R.id.txtSummaryMonthlyCommission));
        // The label is LAST_MONTH parsed back and formatted as a short month name and year in the
        // US locale.
        assertEquals(new SimpleDateFormat("MMM yyyy", java.util.Locale.US).format(new SimpleDateFormat("yyyy-MM").parse(LAST_MONTH)), text(report, R.id.txtOtherMonth));
    }

    /** The message of the latest alert shown (progress dialogs skipped). */
    static String alertMessage() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog extends AlertDialog, so it has to be excluded by name to skip
            // progress spinners.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage());
            }
        }
        // Returns "" rather than null when no alert is shown, so the startsWith and equals checks
        // in wait conditions stay false instead of throwing.
        return "";
    }

    /** The latest dialog shown that holds a view with this id. */
    static Dialog dialogWith(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog backwards, so a dialog reopened later is the one found.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        // Fails the test at this point when no shown dialog holds the view.
        throw new AssertionError("no dialog shown with that view");
    }

    /** Clicks row i of a list once it has been laid out. */
    static void clickRow(RecyclerView list, int i) {
        // The row may not be laid out yet when the list has only just received its data.
        TestApp.idleUntil(() -> list.findViewHolderForAdapterPosition(i) != null);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        // Idling after the click runs any work the click handler posted to the main looper before
        // the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JSONObject last(String list) throws Exception {
        JSONArray a = Backend.list(list);
        // The newest record is the last element. On an empty list, getJSONObject(-1) throws a
        // JSONException.
        return a.getJSONObject(a.length() - 1);
    }

    @Test
    public void convertKeepsWholeMultiplesOfTheFixedAmount() throws Exception {
        Referral_Report report = report();
        report.findViewById(R.id.btnConvert).performClick();
        Dialog dialog = dialogWith(R.id.txtPointReceived);
        ((EditText) dialog.findViewById(R.id.etAmount)).setText("37.5");
        assertEquals("30.00", text(dialog, R.id.etAmount));
        assertEquals("300.00", text(dialog, R.id.txtPointReceived));
        dialog.findViewById(R.id.btnConfirm).performClick();

        TestApp.idleUntil(() -> alertMessage().startsWith("Converted"));
        // Without the nine extra rewards of the paging test, available starts at 83.00 (92 - 9).
        // Converting 30 leaves 53.00, and the points rise from 200 by the 300 received to 500.
        TestApp.idleUntil(() -> text(report, R.id.txtAvailable).equals("53.00 MYR"));
        assertEquals("500", text(report, R.id.txtPoint));
        JSONObject txn = last("point_txns");
        assertEquals("convert", txn.getString("type"));
        assertEquals(30.0, txn.getDouble("amount"), 0.001);
    }

    @Test
    public void convertAndWithdrawFollowTheServerLimits() throws Exception {
        // A fixed amount of 90 is above the 83.00 available here, so conversion is refused.
        // allow_cash_out "0" hides the cash-out button.
        Backend.data().getJSONObject("referral_settings").put("fixed_amount", 90).put("allow_cash_out", "0");
        Referral_Report report = report();
        assertEquals(View.GONE, report.findViewById(R.id.btnCashOut).getVisibility());
        report.findViewById(R.id.btnConvert).performClick();
        // The toast gives the minimum with two decimals.
        assertEquals(report.getString(R.string.available_rewards_below_minimum_amount) + " 90.00", ShadowToast.getTextOfLatestToast());

        // Account 301 is the one row the bank list shows by default. Marking it deleted leaves the
        // withdrawal with no account to pay into.
        Backend.find("customer_bank_accounts", "customer_bank_account_id", "301").put("is_deleted", "1");
        Referral_Cashout cashout = Robolectric.buildActivity(Referral_Cashout.class).setup().get();
        // A progress dialog that is no longer showing is taken to mean the bank list has finished
        // loading.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) cashout.findViewById(R.id.etAmount)).setText("60");
        cashout.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please " + cashout.getString(R.string.add_bank_account), ShadowToast.getTextOfLatestToast());
        // The one seeded cash-out is still the only record, so no request was sent.
        assertEquals(1, Backend.list("referral_cash_outs").length());
    }

    @Test
    public void convertDialogShowsAFixedAmountWithCentsAsSet() throws Exception {
        Backend.data().getJSONObject("referral_settings").put("fixed_amount", 1.15);
        Referral_Report report = report();
        report.findViewById(R.id.btnConvert).performClick();
        assertEquals("1.15 MYR", text(dialogWith(R.id.txtFixedPoint), R.id.txtFixedPoint));
    }

    @Test
    public void withdrawOfAnAmountWithoutDigitsAsksForTheAmount() throws Exception {
        Referral_Cashout cashout = Robolectric.buildActivity(Referral_Cashout.class).setup().get();
        TestApp.idleUntil(() -> ((RecyclerView) cashout.findViewById(R.id.rv_bank)).getAdapter().getItemCount() == 1);
        ((EditText) cashout.findViewById(R.id.etAmount)).setText(".");
        cashout.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please " + cashout.getString(R.string.amount), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Backend.list("referral_cash_outs").length());
    }

    @Test
    public void withdrawPaysIntoTheBankAccount() throws Exception {
        Referral_Report report = report();
        report.findViewById(R.id.btnCashOut).performClick();
        Referral_Cashout cashout = TestApp.next(report, Referral_Cashout.class);
        RecyclerView banks = cashout.findViewById(R.id.rv_bank);
        // Clicking the bank row starts a screen for account 301 and also marks Maybank as the
        // chosen bank.
        clickRow(banks, 0);
        TestApp.idleUntil(() -> shadowOf(cashout).peekNextStartedActivity() != null);
        assertEquals("301", shadowOf(cashout).getNextStartedActivity().getStringExtra("bank_acc_id"));
        assertEquals("Maybank", text(cashout, R.id.txtBankName));

        ((EditText) cashout.findViewById(R.id.etAmount)).setText("40");
        cashout.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(() -> alertMessage().startsWith("The minimum withdrawal"));
        ((EditText) cashout.findViewById(R.id.etAmount)).setText("60");
        cashout.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(cashout::isFinishing);
        assertEquals("Your withdrawal request has been sent", ShadowToast.getTextOfLatestToast());
        JSONObject out = last("referral_cash_outs");
        assertEquals(60.0, out.getDouble("amount"), 0.001);
        // The request is stored as pending, with its amount and the chosen account.
        assertEquals("pending", out.getString("status"));
        assertEquals("301", out.getString("customer_bank_account_id"));
    }

    @Test
    public void bankAccountIsAddedWithItsDialCode() throws Exception {
        Referral_Cashout cashout = Robolectric.buildActivity(Referral_Cashout.class).setup().get();
        cashout.findViewById(R.id.txtAddBank).performClick();
        Referral_Cashout_Add add = TestApp.next(cashout, Referral_Cashout_Add.class);
        Spinner dial = add.findViewById(R.id.spinner_countrycode);
        TestApp.idleUntil(() -> dial.getCount() == 4);
        assertEquals("+60", dial.getSelectedView() == null ? "+60" : ((TextView) dial.getSelectedView()).getText().toString());

        add.findViewById(R.id.select_bank).performClick();
        // Row 1 of the bank picker is CIMB Bank, which is stored under the shorter name "CIMB".
        clickRow(dialogWith(R.id.rv_list).findViewById(R.id.rv_list), 1);
        assertEquals("CIMB Bank", text(add, R.id.etBankName));
        add.findViewById(R.id.txtCountry).performClick();
        // Row 1 of the country picker is stored as "sg".
        clickRow(dialogWith(R.id.rv_list).findViewById(R.id.rv_list), 1);
        ((EditText) add.findViewById(R.id.etAccNo)).setText("8001234567");
        ((EditText) add.findViewById(R.id.etFullName)).setText("Aina Guest");
        ((EditText) add.findViewById(R.id.etPhone)).setText("91234567");
        ((EditText) add.findViewById(R.id.etEmail)).setText("aina@mail.example");
        // Dial-code entry 1 is stored as "65", without the plus sign.
        dial.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(add::isFinishing);

        JSONObject bank = last("customer_bank_accounts");
        assertEquals("CIMB", bank.getString("bank"));
        assertEquals("sg", bank.getString("country"));
        assertEquals("65", bank.getString("country_code"));
        assertEquals("8001234567", bank.getString("account_no"));
    }

    @Test
    public void storedBankAccountKeepsItsDialCodeAndCanBeDeleted() throws Exception {
        Intent edit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Referral_Cashout_Add.class).putExtra("bank_acc_id", "301");
        Referral_Cashout_Add add = Robolectric.buildActivity(Referral_Cashout_Add.class, edit).setup().get();
        TestApp.idleUntil(() -> text(add, R.id.etBankName).equals("Maybank"));
        Spinner dial = add.findViewById(R.id.spinner_countrycode);
        // The stored account opens with its own dial code already selected.
        assertEquals("+65", ((TextView) dial.getSelectedView()).getText().toString());
        // Saving without changes keeps the stored code of 65.
        add.findViewById(R.id.btnConfirm).performClick();
        TestApp.idleUntil(add::isFinishing);
        JSONObject bank = Backend.find("customer_bank_accounts", "customer_bank_account_id", "301");
        assertEquals("65", bank.getString("country_code"));

        Referral_Cashout_Add again = Robolectric.buildActivity(Referral_Cashout_Add.class, edit).setup().get();
        TestApp.idleUntil(() -> text(again, R.id.etBankName).equals("Maybank"));
        again.findViewById(R.id.txtDelete).performClick();
        // Deleting asks for confirmation first. The positive button confirms it, and the screen
        // then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(again::isFinishing);
        assertEquals("1", bank.getString("is_deleted"));
    }

    static void cashOuts(int n, String status) throws Exception {
        for (int i = 0; i < n; i++) {
            // Ids count up from 500, and each request is 5.00 on account 301, dated the second of
            // the current month.
            Backend.list("referral_cash_outs").put(Backend.json("referral_comm_cash_out_txn_id", String.valueOf(500 + i), "agent", TestApp.AGENT,
                    "amount", 5.0, "ref_no", "CO" + (500 + i), "status", status, "customer_bank_account_id", "301",
                    "date_insert", MONTH + "-02 10:00:00", "date_update", ""));
        }
    }

    @Test
    public void recordListsCashAndPointsAndCancelsAPendingWithdrawal() throws Exception {
        cashOuts(1, "pending");
        Referral_Report report = report();
        report.findViewById(R.id.btnRecord).performClick();
        Dialog record = dialogWith(R.id.btnViewMore);
        RecyclerView rows = record.findViewById(R.id.rv_list);
        // With the seeded cash-out the list has two rows, too few for the View more button to
        // appear.
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, record.findViewById(R.id.btnViewMore).getVisibility());

        clickRow(rows, 0);
        // Row 0 is the pending request with id 500, whose cancel button becomes available once the
        // row is clicked.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> alertMessage().equals("Your withdrawal request has been cancelled"));
        assertEquals("cancelled", Backend.find("referral_cash_outs", "referral_comm_cash_out_txn_id", "500").getString("status"));

        // The record dialog is looked up again rather than reusing the earlier reference.
        Dialog reopened = dialogWith(R.id.btnViewMore);
        reopened.findViewById(R.id.btnPoint).performClick();
        RecyclerView points = reopened.findViewById(R.id.rv_list);
        TestApp.idleUntil(() -> points.getAdapter().getItemCount() == 1);
        // The points tab shows one transaction and keeps the label "Points".
        assertEquals("Points", text(reopened, R.id.btnPoint));
    }

    @Test
    public void seeMoreOpensTheCashHistoryWhichPages() throws Exception {
        // With the seeded one there are 25 approved cash-outs. The record dialog shows View more,
        // and the history loads 20 first and then the other 5 on scrolling.
        cashOuts(24, "approved");
        Referral_Report report = report();
        report.findViewById(R.id.btnRecord).performClick();
        Dialog record = dialogWith(R.id.btnViewMore);
        TestApp.idleUntil(() -> record.findViewById(R.id.btnViewMore).getVisibility() == View.VISIBLE);
        record.findViewById(R.id.btnViewMore).performClick();

        ReferralCashPointTxn_More more = TestApp.next(report, ReferralCashPointTxn_More.class);
        RecyclerView list = more.findViewById(R.id.rv_list);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 20000);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    static Referral_Details_List downline(String level) throws Exception {
        // The referral detail is fetched from the API and passed in as user_detail, and level
        // picks which tier the screen lists.
        java.net.URL url = new java.net.URL("https://localhost/hotel_c3/api.php?form=ReferralProgrammeApps&action=detail&agent=" + TestApp.AGENT + "&company_id=1&platform=hotel");
        // The "\A" delimiter makes the Scanner return the whole response as one token.
        String detail = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Referral_Details_List.class)
                .putExtra("user_detail", detail).putExtra("level", level);
        return Robolectric.buildActivity(Referral_Details_List.class, intent).setup().get();
    }

    @Test
    public void downlineListsBothLevelsAndSharesTheCode() throws Exception {
        Referral_Details_List first = downline("level_1");
        RecyclerView rows = first.findViewById(R.id.rv_customer);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("AINA1001", text(first, R.id.txtReferralCode));
        // Each level-1 row pairs the signed-in user, as name A, with a customer they referred, as
        // name B.
        clickRow(rows, 0);
        assertEquals("Aina Guest", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtName_A)).getText().toString());
        assertEquals("Badrul Hisham", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtName_B)).getText().toString());

        first.findViewById(R.id.btnShareReferral).performClick();
        Intent chooser = shadowOf(first).getNextStartedActivity();
        // The share opens a chooser, and the intent wrapped in EXTRA_INTENT holds the referral
        // code text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(first.getString(R.string.referral_code) + " : AINA1001", share.getStringExtra(Intent.EXTRA_TEXT));

        Referral_Details_List second = downline("level_2");
        RecyclerView pairs = second.findViewById(R.id.rv_customer);
        // Level 2 holds one pair, whose name B is a customer referred further down.
        TestApp.idleUntil(() -> pairs.getAdapter().getItemCount() == 1);
        clickRow(pairs, 0);
        assertEquals("Devi Nair", ((TextView) pairs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtName_B)).getText().toString());
    }

    @Test
    public void inviteFindsACustomerByEmailAndSendsTheRequest() throws Exception {
        Referral_Details_List screen = downline("level_1");
        TestApp.idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.rv_customer)).getAdapter().getItemCount() == 2);
        screen.findViewById(R.id.btnInvite).performClick();
        Dialog invite = dialogWith(R.id.etSearch);
        ((EditText) invite.findViewById(R.id.etSearch)).setText("eric@mail.example");
        invite.findViewById(R.id.buttonSearch).performClick();
        RecyclerView found = invite.findViewById(R.id.rv_customer);
        TestApp.idleUntil(() -> found.getAdapter().getItemCount() == 1);
        clickRow(found, 0);
        TestApp.idleUntil(() -> alertMessage().equals("Invitation sent to Eric Tan"));
        // The invite is stored against the customer found by that e-mail.
        assertEquals("C204", last("referral_requests").getString("customer_id"));
    }

    @Test
    public void referralAddedByCodeJoinsTheDownline() throws Exception {
        // The user signed in below must exist in the backend before the login is attempted.
        VoucherHelp.addDan();
        Login_Page_Activity login = Robolectric.buildActivity(Login_Page_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.eTusername)).setText("dan@vinters.example");
        ((EditText) login.findViewById(R.id.eTpassword)).setText("secret456");
        login.findViewById(R.id.btnLogin).performClick();
        // Login counts as done once the agent id AG1002 is saved in the LoginItemUser preferences.
        TestApp.idleUntil(() -> "AG1002".equals(login.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "")));

        Intent scanned = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Add_Referral.class)
                .putExtra("type_referral", "").putExtra("received_code", "AINA1001");
        Add_Referral add = Robolectric.buildActivity(Add_Referral.class, scanned).setup().get();
        add.findViewById(R.id.btnSubmit).performClick();
        // The backend now records TestApp.AGENT as the one who referred AG1002.
        TestApp.idleUntil(() -> Backend.user("AG1002").optString("referred_by").equals(TestApp.AGENT));

        // Signing back in as the main user makes the downline theirs, and the new member appears
        // as its third row.
        TestApp.signIn();
        TestApp.idleUntil(() -> TestApp.AGENT.equals(add.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "")));
        RecyclerView rows = downline("level_1").findViewById(R.id.rv_customer);
        TestApp.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        clickRow(rows, 2);
        assertEquals("Dan Tan", ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txtName_B)).getText().toString());
    }
}
