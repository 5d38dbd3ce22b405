// Stand-in for the app's backend, which can't be had here: form=PayRewardApps, the user's
// pay-with-rewards records. Seed data: pay_rewards.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayRewardApps {
    private PayRewardApps() {}

    static final int PAGE = 10;

    public static void register() {
        Backend.form("PayRewardApps", "list", PayRewardApps::list);
    }

    /** A page of the agent's records with the given status, newest first, each with its commission. */
    static Object list(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return VoucherApps.login();
        JSONArray all = Backend.list("pay_rewards");
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject p = all.getJSONObject(i);
            if (p.optString("agent").equals(r.param("agent")) && p.optString("company_id").equals(r.param("company_id"))
                    && p.optString("status").equals(r.param("status"))) mine.put(p);
        }
        int page = Math.max(1, Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.length(), page * PAGE); i++) {
            JSONObject p = mine.getJSONObject(i);
            double amount = Math.round(p.getDouble("total_spend") * p.getDouble("rate")) / 100.0;
            list.put(Backend.json("pay_reward_id", p.optString("pay_reward_id"), "total_spend", p.getDouble("total_spend"),
                    "currency", p.optString("currency"), "ref_no", p.optString("ref_no"), "date_insert", p.optString("date_insert"),
                    "date_update", p.optString("date_update"), "status", p.optString("status"),
                    "referral_commission", Backend.json("rate", p.optString("rate"), "amount", String.valueOf(amount)),
                    "customer", p.getJSONObject("customer"), "staff", p.getJSONObject("staff")));
        }
        return Backend.json("status", "OK", "message", "", "result", Backend.json("list", list));
    }
}
