// Stand-in for the app's backend, which can't be had here: form MiscApps, the promo codes and point discounts
// a signed-in guest may use on a booking.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/** Promo codes are the "coupons"; point discounts are "point_discounts": {point_discount_id, company_id, name,
 * reduction_type (percent|amount), reduction, deduct_point, date_from, date_to ("yyyy-MM-dd")}. */
public final class Promotions {
    private Promotions() {}

    public static void register() {
        Backend.form("MiscApps", "promocode", Promotions::promoCode);
        Backend.form("MiscApps", "pointDiscount", Promotions::pointDiscount);
    }

    /** The stay's check-in as "yyyy-MM-dd", from the app's "dd-MM-yyyy" ("" when invalid). */
    static String checkIn(Request r) {
        Date d = BookingSteps.date(r.param("date_from"), BookingSteps.DMY);
        return d == null ? "" : BookingSteps.format(d, BookingSteps.YMD);
    }

    static boolean holds(JSONObject o, String day) {
        return day.compareTo(o.optString("date_from")) >= 0 && day.compareTo(o.optString("date_to")) <= 0;
    }

    /**
     * GET company_id, agent, date_from, date_to -> {"status":"OK","result":[{title, description, code}]}: the codes
     * that hold on the check-in day, those for one hotel first (the app suggests the last); {"error_message"} when
     * not signed in or none holds.
     */
    static Object promoCode(Request r) throws Exception {
        if (BookingSteps.agentUser(r) == null) return Backend.json("status", "ERR", "error_message", "Please sign in to see promo codes.");
        String day = checkIn(r);
        JSONArray forHotel = new JSONArray(), general = new JSONArray();
        JSONArray coupons = Backend.list("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (!c.optString("company_id").equals(r.param("company_id")) || !holds(c, day)) continue;
            (c.optString("hotel_id").isEmpty() ? general : forHotel).put(Backend.json("title", c.optString("title"),
                    "description", c.optString("description"), "code", c.optString("code")));
        }
        for (int i = 0; i < general.length(); i++) forHotel.put(general.get(i));
        if (forHotel.length() == 0) return Backend.json("status", "ERR", "error_message", "No promo code for these dates.");
        return Backend.json("status", "OK", "result", forHotel);
    }

    /**
     * POST date_from, date_to (query company_id, agent) -> {"status":"OK","result":[{point_discount_id, name,
     * reduction_type, date_from, date_to, reduction, deduct_point, allow_redeem "1"|"0"}]}: the discounts that hold on
     * the check-in day, redeemable when the guest has the points.
     */
    static Object pointDiscount(Request r) throws Exception {
        JSONObject u = BookingSteps.agentUser(r);
        if (u == null) return BookingSteps.fail("Please sign in again.", Backend.json("redirect", "login"));
        String day = checkIn(r);
        JSONArray result = new JSONArray(), all = Backend.list("point_discounts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (!p.optString("company_id").equals(r.param("company_id")) || !holds(p, day)) continue;
            result.put(Backend.json("point_discount_id", p.optString("point_discount_id"), "name", p.optString("name"),
                    "reduction_type", p.optString("reduction_type"), "date_from", p.optString("date_from"), "date_to", p.optString("date_to"),
                    "reduction", p.optDouble("reduction"), "deduct_point", p.optDouble("deduct_point"),
                    "allow_redeem", u.optDouble("token", 0) >= p.optDouble("deduct_point") ? "1" : "0"));
        }
        return Backend.json("status", "OK", "result", result);
    }
}
