package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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

/** Issue 11: the referral report, cash-out, transaction history and downline (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ReferralTest {

    static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());
    static final String LAST_MONTH = new SimpleDateFormat("yyyy-MM").format(new Date(System.currentTimeMillis() - 86400000L * new Date().getDate()));

    @Before
    public void setUp() throws Exception {
        TestApp.backend();
        // The seed's rewards of December and November 2026 are moved into this month and the last.
        JSONArray rewards = Backend.list("referral_rewards");
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject o = rewards.getJSONObject(i);
            String month = o.getString("date_insert").startsWith("2026-12") ? MONTH : LAST_MONTH;
            o.put("date_insert", month + o.getString("date_insert").substring(7));
        }
        TestApp.signIn();
    }

    /** The report as the home page opens it: name and e-mail from the profile. */
    static Referral_Report report() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Referral_Report.class)
                .putExtra("name", "Aina Guest").putExtra("email", TestApp.EMAIL);
        Referral_Report report = Robolectric.buildActivity(Referral_Report.class, intent).setup().get();
        TestApp.idleUntil(() -> text(report, R.id.txtAvailable).endsWith("MYR"));
        return report;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void reward(String id, String status, String amount) throws Exception {
        Backend.list("referral_rewards").put(Backend.json("pay_reward_id", id, "agent", TestApp.AGENT, "customer_id", "C201",
                "total_spend", 100.0, "ref_no", "INV-" + id, "rate", "5", "amount", amount, "status", status,
                "date_insert", MONTH + "-01 08:00:00", "date_update", ""));
    }

    @Test
    public void reportShowsTotalsAndPagesThroughTheMonth() throws Exception {
        for (int i = 0; i < 9; i++) reward("P" + i, "approved", "1.00");
        Referral_Report report = report();

        assertEquals("Aina Guest", text(report, R.id.txtName));
        assertEquals(TestApp.EMAIL, text(report, R.id.txtEmail));
        assertEquals("112.00 MYR", text(report, R.id.txtCommision));
        assertEquals("92.00 MYR", text(report, R.id.txtAvailable));
        assertEquals("20.00 MYR", text(report, R.id.txtCashOut));
        assertEquals("10.00 MYR", text(report, R.id.txtPending));
        assertEquals("200", text(report, R.id.txtPoint));
        assertEquals(View.VISIBLE, report.findViewById(R.id.btnCashOut).getVisibility());

        RecyclerView list = report.findViewById(R.id.rv_list);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 400);
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        report.findViewById(R.id.btnOneMonth).performClick();
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("15.00 MYR", text(report, R.id.txtSummaryMonthlyCommission));
    }
}
