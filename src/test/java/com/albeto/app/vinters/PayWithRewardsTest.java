/*
 * Drives the pay-with-rewards list, opened from the home page, against the test backend and checks
 * the reward text shown on its rows. setUp prepares the backend and signs in. open() clicks the
 * home button, takes the PWR_List that starts, and returns once its list has a row laid out.
 * rewards() then reads a row's quantity text. One test switches from the default tab to the
 * approved tab. The other adds twelve records before opening, so the list has to load a second
 * page.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** PWR_List from the home page: its tabs, and later pages that show their rewards like the first. */
@RunWith(RobolectricTestRunner.class)
public class PayWithRewardsTest {

    @Before
    public void setUp() {
        TestApp.backend();
        TestApp.signIn();
    }

    static PWR_List open() {
        HomePage_v2 home = TestApp.home();
        home.findViewById(R.id.btnPayWithRewards).performClick();
        PWR_List list = TestApp.next(home, PWR_List.class);
        RecyclerView rv = list.findViewById(R.id.rv_list);
        // Waiting for a laid-out child lets callers read the view holder at position 0 straight
        // away.
        TestApp.idleUntil(() -> rv.getChildCount() > 0);
        return list;
    }

    static String rewards(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must bring the row on screen first, or this throws a NullPointerException.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtQuantity)).getText().toString();
    }

    @Test
    public void tabsListTheirRecordsWithTheRewards() {
        PWR_List list = open();
        RecyclerView rv = list.findViewById(R.id.rv_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Rewards : 10.00 MYR (5%)", rewards(rv, 0));
        list.findViewById(R.id.btnApproved).performClick();
        // The tab reloads after the click rather than at once, so the test waits for the single
        // approved row showing 8.00 instead of asserting straight away.
        TestApp.idleUntil(() -> rv.getChildCount() == 1 && rewards(rv, 0).contains("8.00"));
        assertEquals("Chitra Devi (chitra@vinters.example)",
                ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void theSecondPageShowsItsRewardsToo() throws Exception {
        JSONArray all = Backend.data().getJSONArray("pay_rewards");
        for (int i = 0; i < 12; i++) {
            JSONObject more = new JSONObject(all.getJSONObject(0).toString());
            // Each copy of the seed record gets its own id and ref number. With total_spend 100.0
            // and rate "4", its row reads 4.00 MYR (4%), which tells it apart from the seed's
            // 10.00 at 5%.
            more.put("pay_reward_id", "PRX" + i).put("ref_no", "REF-1" + i).put("total_spend", 100.0).put("rate", "4");
            all.put(more);
        }
        PWR_List list = open();
        RecyclerView rv = list.findViewById(R.id.rv_list);
        // The tab ends up with 13 rows: its one seed row plus the twelve copies. The first load
        // shows 10 of them, and scrolling far down brings in the last three.
        assertEquals(10, rv.getAdapter().getItemCount());
        rv.scrollBy(0, 100000);
        TestApp.idleUntil(() -> rv.getAdapter().getItemCount() == 13);
        rv.scrollToPosition(12);
        TestApp.idleUntil(() -> rv.findViewHolderForAdapterPosition(12) != null);
        // The seed row, at 10.00 (5%), comes last at position 12, and position 11 is one of the
        // copies.
        assertEquals("Rewards : 10.00 MYR (5%)", rewards(rv, 12));
        assertEquals("Rewards : 4.00 MYR (4%)", rewards(rv, 11));
    }
}
