// Stand-in for the app's backend, which can't be had here: form=CouponCardApps, the stamp cards.
// Seed data: coupon_cards (a user's card in a company, with its stamps), coupon_terms (per company),
// coupon_staff_codes (the codes a company's staff give to redeem a stamp), coupon_stamp_keys (the keys of
// "stampcollect=" QRs).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponCardApps {
    private CouponCardApps() {}

    public static void register() {
        Backend.form("CouponCardApps", "collectlistV2", CouponCardApps::collectList);
        Backend.form("CouponCardApps", "redeemStampV3", CouponCardApps::redeemStamp);
        Backend.form("CouponCardApps", "allocateStamp", CouponCardApps::allocateStamp);
    }

    static JSONObject card(String agent, String company, String cardId) throws Exception {
        JSONArray cards = Backend.list("coupon_cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (c.optString("agent").equals(agent) && c.optString("company_id").equals(company)
                    && (cardId == null || c.optString("coupon_card_id").equals(cardId))) return c;
        }
        return null;
    }

    static String status(JSONObject stamp) throws Exception {
        String status = stamp.optString("status");
        return status.equals("collected") && stamp.optString("date_end").compareTo(Backend.now()) < 0 ? "expired" : status;
    }

    static Object collectList(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return VoucherApps.login();
        JSONArray out = new JSONArray();
        JSONArray cards = Backend.list("coupon_cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            if (!c.optString("agent").equals(r.param("agent")) || !c.optString("company_id").equals(r.param("company_id"))) continue;
            JSONArray stamps = new JSONArray();
            JSONArray from = c.getJSONArray("stamps");
            for (int j = 0; j < from.length(); j++) {
                JSONObject s = from.getJSONObject(j);
                JSONObject stamp = Backend.json("stamp_id", s.optString("stamp_id"), "description", s.optString("description"),
                        "status", status(s), "date_valid", s.optString("date_valid"), "date_end", s.optString("date_end"),
                        "date_redeem", s.optString("date_redeem"));
                if (s.has("uuid")) stamp.put("uuid", s.optString("uuid"));
                stamps.put(stamp);
            }
            out.put(Backend.json("coupon_card_id", c.optString("coupon_card_id"), "stamp", stamps));
        }
        JSONObject terms = Backend.find("coupon_terms", "company_id", r.param("company_id"));
        return Backend.json("status", "OK", "message", "", "result",
                Backend.json("coupon_card", out, "terms_conditions", terms == null ? new JSONArray() : terms.getJSONArray("terms")));
    }

    /** A collected stamp whose valid date has come is redeemed with a code the company's staff give. */
    static Object redeemStamp(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return VoucherApps.login();
        JSONObject card = card(r.param("agent"), r.param("company_id"), r.param("coupon_card_id"));
        JSONObject stamp = null;
        for (int i = 0; card != null && i < card.getJSONArray("stamps").length(); i++) {
            JSONObject s = card.getJSONArray("stamps").getJSONObject(i);
            if (s.optString("stamp_id").equals(r.param("stamp_id"))) stamp = s;
        }
        if (stamp == null) return VoucherApps.err(VoucherApps.NOT_FOUND);
        if (!status(stamp).equals("collected") || stamp.optString("date_valid").compareTo(Backend.now()) > 0) {
            return VoucherApps.err("This stamp cannot be redeemed");
        }
        JSONObject codes = Backend.find("coupon_staff_codes", "company_id", r.param("company_id"));
        if (codes == null || !VoucherApps.contains(codes.getJSONArray("codes"), r.encoded("referral_code"))) {
            return VoucherApps.err("Invalid redemption code");
        }
        stamp.put("status", "redeemed");
        stamp.put("date_redeem", Backend.now());
        stamp.put("uuid", "ST" + card.optString("coupon_card_id") + "-" + stamp.optString("stamp_id"));
        return Backend.json("status", "OK", "message", "Stamp redeemed", "result", Backend.json("date_redeem", stamp.optString("date_redeem")));
    }

    /** A "stampcollect=" key puts the next stamp on the user's card of that company, once per user. */
    static Object allocateStamp(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return VoucherApps.login();
        JSONObject key = Backend.find("coupon_stamp_keys", "key", r.encoded("stamp_key"));
        if (key == null) return VoucherApps.err("Invalid stamp QR");
        if (VoucherApps.contains(key.getJSONArray("used_by"), r.param("agent"))) return VoucherApps.err("You already collected this stamp");
        JSONObject card = card(r.param("agent"), key.optString("company_id"), null);
        JSONObject next = null;
        for (int i = 0; card != null && next == null && i < card.getJSONArray("stamps").length(); i++) {
            JSONObject s = card.getJSONArray("stamps").getJSONObject(i);
            if (s.optString("status").equals("uncollected")) next = s;
        }
        if (next == null) return VoucherApps.err("Your card is full");
        key.getJSONArray("used_by").put(r.param("agent"));
        next.put("status", "collected");
        return VoucherApps.ok("Stamp collected: " + next.optString("description"));
    }
}
