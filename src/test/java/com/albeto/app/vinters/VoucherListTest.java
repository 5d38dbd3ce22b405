/*
 * Robolectric tests for Voucher_GroupList as the dashboard's voucher button opens it. They cover
 * grouping copies of one offer into a row with a quantity, tapping into the similar list and the
 * detail, the share button, and the status tabs. They also cover paging ten rows at a time.
 * openList reaches the list through the dashboard and waits for the first rows. addCollected adds
 * records to Backend before the list opens, so the paging tests start with more rows than one page
 * holds.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Voucher_GroupList from the dashboard: tabs, paging and the way into a voucher. */
@RunWith(RobolectricTestRunner.class)
public class VoucherListTest {

    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.signIn();
    }

    static Voucher_GroupList openList() {
        // The list is entered through the dashboard button, so it gets the same extras and back
        // stack as for a user.
        Dashboard_Activity dashboard = Robolectric.buildActivity(Dashboard_Activity.class).setup().get();
        dashboard.findViewById(R.id.btnVoucher).performClick();
        Voucher_GroupList list = TestApp.next(dashboard, Voucher_GroupList.class);
        RecyclerView rv = list.findViewById(R.id.rv_voucher);
        TestApp.idleUntil(() -> rv.getChildCount() > 0);
        return list;
    }

    static String rowName(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so callers must
        // scroll a row into view first, as the test does for position 2.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void listGroupsCopiesAndOpensTheSimilarListOrTheDetail() {
        Voucher_GroupList list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_voucher);
        // Three rows from four or more copies: the first row groups two copies of one offer, which
        // is why txtQty reads "2".
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Breakfast for two", rowName(rv, 0));
        TextView qty = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtQty);
        assertEquals("2", qty.getText().toString());

        // Tapping a grouped row opens Voucher_SimilarListV2 with one row per copy; the second copy
        // there is 5002.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Voucher_SimilarListV2 similar = TestApp.next(list, Voucher_SimilarListV2.class);
        RecyclerView copies = similar.findViewById(R.id.rv_voucher);
        TestApp.idleUntil(() -> copies.getChildCount() == 2);
        copies.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(similar).getNextStartedActivity();
        assertEquals(Voucher_DetailV3.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("voucher_receive_id"));

        // Row 2 may be off screen, so the test scrolls and waits until its holder exists before
        // clicking its share button.
        rv.scrollToPosition(2);
        TestApp.idleUntil(() -> rv.findViewHolderForAdapterPosition(2) != null);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Voucher_DetailV3.class.getName(), share.getComponent().getClassName());
        assertEquals("5004", share.getStringExtra("voucher_receive_id"));
        // A row's share button opens the detail page with open_share set; VoucherShareTest opens
        // the page the same way.
        assertTrue(share.getBooleanExtra("open_share", false));
    }

    @Test
    public void tabsShowTheirStatusAndAnEmptyTabSaysSo() {
        Voucher_GroupList list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_voucher);
        list.findViewById(R.id.btnExpired).performClick();
        TestApp.idleUntil(() -> rv.getChildCount() == 1);
        assertEquals("Welcome drink", rowName(rv, 0));
        list.findViewById(R.id.btnRedeemed).performClick();
        // An empty tab shows no_item_layout, and the adapter is emptied rather than keeping the
        // previous tab's rows.
        TestApp.idleUntil(() -> list.findViewById(R.id.no_item_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /** Gives the user {@code count} more collected vouchers, each of its own offer, so each is a row. */
    static void addCollected(int count) throws Exception {
        JSONArray offers = Backend.data().getJSONArray("voucher_offers");
        JSONArray receives = Backend.data().getJSONArray("voucher_receives");
        for (int i = 0; i < count; i++) {
            // Round-tripping through toString gives an independent copy of the first offer, so
            // changing its id and name leaves the original untouched.
            JSONObject offer = new JSONObject(offers.getJSONObject(0).toString());
            // Ids are built as "95"+i and "60"+i. Distinct values of i give distinct strings, for
            // example 951 and 9511, so each added copy is its own offer and its own row.
            offer.put("voucher_id", "95" + i).put("name", "Offer " + i);
            offers.put(offer);
            receives.put(new JSONObject().put("voucher_receive_id", "60" + i).put("voucher_id", "95" + i)
                    .put("agent", TestApp.AGENT).put("status", "collected").put("date_give", "2026-06-01 10:00:00")
                    .put("given_by", "Vinters Hotels").put("shared_by", ""));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageButAShortScrollDoesNot() throws Exception {
        // Twelve added plus the three existing rows make fifteen; the first page holds ten of
        // them.
        addCollected(12);
        Voucher_GroupList list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_voucher);
        assertEquals(10, rv.getAdapter().getItemCount());

        // A 10-pixel scroll plus a second of idling must not trigger a load; the count stays at
        // ten.
        rv.scrollBy(0, 10);
        VoucherHelp.idle(1000);
        assertEquals(10, rv.getAdapter().getItemCount());

        rv.scrollBy(0, 100000);
        // Scrolling far past the end loads the remaining five. The isFinishing check also confirms
        // the list stayed open.
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == 15 && !list.isFinishing());
    }

    @Test
    public void afterAShortPageAnotherTabAndBackPageAgain() throws Exception {
        // Nine added plus three existing rows make twelve, so the second page is short.
        addCollected(9); // 12 rows: a page of 10 and a short page of 2
        Voucher_GroupList list = openList();
        RecyclerView rv = list.findViewById(R.id.rv_voucher);
        rv.scrollBy(0, 100000);
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == 12);

        list.findViewById(R.id.btnExpired).performClick();
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.btnCollected).performClick();
        // Returning to Collected starts again from a first page of ten, not the twelve loaded
        // before. Scrolling must then fetch the short page again.
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 100000);
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == 12);
    }
}
