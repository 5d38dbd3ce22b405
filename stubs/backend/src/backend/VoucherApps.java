// Stand-in for the app's backend, which can't be had here: form=VoucherApps (received vouchers,
// their redemption and sharing) and the partner page a third-party voucher is redeemed on.
// Seed data: voucher_offers (what a voucher is), voucher_receives (who holds which copy),
// voucher_gives (the keys of "give=" QRs), voucher_referrals (customers a user has referred).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers VoucherApps form actions and a partner redemption path that work on the
 * voucher_offers, voucher_receives, voucher_gives and voucher_referrals lists. Every form action
 * first looks up the agent and returns a sign-in redirect when none is found. A copy's status is
 * computed on each read: a collected copy turns expired once the offer's date_end, or else its
 * date_to, is past. A copy is redeemed either with the offer's redeem_code, compared ignoring
 * case, or on the partner page, which must echo the hash-derived partner_token that
 * redeemThirdParty stored and which is removed after one use; both routes mark the copy redeemed
 * with a VR-prefixed uuid. Sharing, share QRs and give= keys each append a new collected copy with
 * the next id, and they record the receiver in shared_with or collected_by so that a customer gets
 * at most one copy from each shared copy or give key.
 */
public final class VoucherApps {
    private VoucherApps() {}

    static final int PAGE = 10;
    static final String NOT_FOUND = "Sorry, the record(s) you requested cannot be found.";
    static final String PARTNER_URL = "https://vouchers.example/partner/redeem.php";

    public static void register() {
        Backend.form("VoucherApps", "groupListv2", VoucherApps::groupList);
        Backend.form("VoucherApps", "similarListV2", VoucherApps::similarList);
        Backend.form("VoucherApps", "receiveListV6", VoucherApps::receive);
        Backend.form("VoucherApps", "redeemV2", VoucherApps::redeem);
        Backend.form("VoucherApps", "redeemThirdParty", VoucherApps::redeemThirdParty);
        Backend.form("VoucherApps", "referralList", VoucherApps::referralList);
        Backend.form("VoucherApps", "shareReferral", VoucherApps::shareReferral);
        Backend.form("VoucherApps", "searchCustomer", VoucherApps::searchCustomer);
        Backend.form("VoucherApps", "share", VoucherApps::share);
        Backend.form("VoucherApps", "shareQR", VoucherApps::shareQR);
        Backend.form("VoucherApps", "collect", VoucherApps::collect);
        Backend.path("vouchers.example", "/partner/", VoucherApps::partnerRedeem);
    }

    static boolean contains(JSONArray a, String value) throws Exception {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.getString(i).equals(value)) return true;
        }
        return false;
    }

    static JSONObject err(String message) throws Exception {
        return Backend.json("status", "ERR", "message", message, "result", message);
    }

    static JSONObject ok(String message) throws Exception {
        return Backend.json("status", "OK", "message", message, "result", message);
    }

    static JSONObject login() throws Exception {
        return Backend.json("status", "ERR", "message", "Please sign in", "result", Backend.json("redirect", "login"));
    }

    static JSONObject offer(String voucherId) throws Exception {
        return Backend.find("voucher_offers", "voucher_id", voucherId);
    }

    /** "collected" turns "expired" once its last valid day is over. */
    static String status(JSONObject receive) throws Exception {
        String status = receive.optString("status");
        String end = offer(receive.optString("voucher_id")).getJSONObject("validate_option").optString("date_end",
                offer(receive.optString("voucher_id")).getJSONObject("validate_option").optString("date_to"));
        if (status.equals("collected") && end.compareTo(Backend.now()) < 0) return "expired";
        return status;
    }

    static JSONObject company(JSONObject offer) throws Exception {
        JSONObject c = Backend.company(offer.optString("company_id"));
        return Backend.json("company_id", c.optString("company_id"), "name", c.optString("name"),
                "logo_url", "https://localhost/img/company-" + c.optString("company_id") + ".png");
    }

    static JSONArray images(JSONObject offer) throws Exception {
        return new JSONArray().put(Backend.json("l", offer.optString("feature_img")));
    }

    /** The holder's copies, grouped by voucher with the given status, a page of PAGE groups. */
    static Object groupList(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return login();
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        JSONArray receives = Backend.list("voucher_receives");
        for (int i = 0; i < receives.length(); i++) {
            JSONObject rc = receives.getJSONObject(i);
            if (!rc.optString("agent").equals(r.param("agent")) || !status(rc).equals(r.param("status"))) continue;
            JSONObject group = groups.get(rc.optString("voucher_id"));
            if (group != null) {
                group.put("total", group.getInt("total") + 1);
                continue;
            }
            JSONObject offer = offer(rc.optString("voucher_id"));
            group = Backend.json("voucher_id", offer.optString("voucher_id"), "status", status(rc),
                    "voucher_receive_id", rc.optString("voucher_receive_id"), "company", company(offer),
                    "name", offer.optString("name"), "description", offer.optString("description"),
                    "terms_use", offer.getJSONArray("terms_use").toString(), "total", 1,
                    "featured_img_url", images(offer), "is_halal", offer.optString("is_halal"),
                    "is_shareable", offer.optString("is_shareable"));
            if (offer.has("redeem_option")) group.put("redeem_option", redeemOption(offer, rc));
            groups.put(offer.optString("voucher_id"), group);
        }
        int page = Math.max(1, Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page")));
        JSONArray list = new JSONArray();
        int i = 0;
        for (JSONObject g : groups.values()) {
            if (i >= (page - 1) * PAGE && i < page * PAGE) list.put(g);
            i++;
        }
        return Backend.json("status", "OK", "result", Backend.json("list", list));
    }

    /** The holder's copies of one voucher with the given status. */
    static Object similarList(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return login();
        JSONArray list = new JSONArray();
        JSONArray receives = Backend.list("voucher_receives");
        for (int i = 0; i < receives.length(); i++) {
            JSONObject rc = receives.getJSONObject(i);
            if (rc.optString("agent").equals(r.param("agent")) && rc.optString("voucher_id").equals(r.param("voucher_id"))
                    && status(rc).equals(r.param("status"))) {
                JSONObject offer = offer(rc.optString("voucher_id"));
                list.put(Backend.json("voucher_receive_id", rc.optString("voucher_receive_id"), "name", offer.optString("name"),
                        "date_end", offer.getJSONObject("validate_option").optString("date_end")));
            }
        }
        return Backend.json("status", "OK", "result", Backend.json("list", list));
    }

    static JSONObject redeemOption(JSONObject offer, JSONObject rc) throws Exception {
        JSONObject option = offer.getJSONObject("redeem_option");
        int total = rc.optJSONArray("redemptions") == null ? 0 : rc.getJSONArray("redemptions").length();
        return Backend.json("limit", option.opt("limit"), "day", option.opt("day"), "total_redeem", total,
                "day_left", total >= option.optInt("limit") ? option.opt("day") : "");
    }

    static JSONObject held(Request r) throws Exception {
        JSONObject rc = Backend.find("voucher_receives", "voucher_receive_id", r.param("voucher_receive_id"));
        return rc != null && rc.optString("agent").equals(r.param("agent")) ? rc : null;
    }

    /** One copy in full, for its detail page. */
    static Object receive(Request r) throws Exception {
        JSONObject user = Backend.user(r.param("agent"));
        if (user == null) return login();
        JSONObject rc = held(r);
        if (rc == null) return Backend.json("status", "ERR", "message", NOT_FOUND, "result", "No record");
        JSONObject offer = offer(rc.optString("voucher_id"));
        JSONObject out = Backend.json("voucher_receive_id", rc.optString("voucher_receive_id"),
                "voucher_id", offer.optString("voucher_id"), "status", status(rc), "type", offer.optString("type"),
                "type_name", offer.optString("type_name"), "validate_option", offer.getJSONObject("validate_option"),
                "date_give", rc.optString("date_give"), "date_redeem", rc.optString("date_redeem"),
                "is_shared", rc.optString("shared_by").isEmpty() ? "0" : "1",
                "is_owner", rc.optString("shared_by").isEmpty() ? "1" : "0",
                "is_redeemed_by_owner", status(rc).equals("redeemed") ? "1" : "0", "is_member", "1",
                "is_halal", offer.optString("is_halal"), "is_shareable", offer.optString("is_shareable"),
                "currency", offer.optString("currency"), "price", offer.optString("price"),
                "company", company(offer), "given_by", rc.optString("given_by"), "shared_by", rc.optString("shared_by"),
                "voucher", Backend.json("name", offer.optString("name"), "description", offer.optString("description"),
                        "terms_use", offer.getJSONArray("terms_use").toString(), "featured_img_url", images(offer)));
        if (rc.has("uuid")) {
            out.put("uuid", rc.optString("uuid"));
            out.put("redeemed_by", Backend.json("email", rc.optString("redeemed_by")));
        }
        if (offer.has("redeem_option")) out.put("redeem_option", redeemOption(offer, rc));
        JSONArray hotels = new JSONArray();
        JSONArray ids = offer.optJSONArray("hotel_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject h = Backend.find("hotels", "hotel_id", ids.getString(i));
            JSONArray img = new JSONArray();
            JSONArray feature = h.optJSONArray("feature_img");
            for (int j = 0; feature != null && j < feature.length(); j++) img.put(Backend.json("l", feature.getString(j)));
            hotels.put(Backend.json("hotel_id", h.optString("hotel_id"), "post_id", h.optString("hotel_id"),
                    "name", h.optString("name"), "city", h.optString("city"), "state", h.optString("state"),
                    "type", h.optString("hotel_type"), "booking_engine_url", h.optString("website"), "featured_img_url", img));
        }
        out.put("hotel", hotels);
        return Backend.json("status", "OK", "message", "", "result", out);
    }

    static String redeemable(JSONObject rc) throws Exception {
        if (!status(rc).equals("collected")) return "This voucher is " + status(rc);
        JSONObject offer = offer(rc.optString("voucher_id"));
        String from = offer.getJSONObject("validate_option").optString("date_from");
        if (!from.isEmpty() && from.compareTo(Backend.now()) > 0) return "This voucher is not valid yet";
        return null;
    }

    static void markRedeemed(JSONObject rc, String method, JSONObject user) throws Exception {
        rc.put("status", "redeemed");
        rc.put("date_redeem", Backend.now());
        rc.put("redeem_method", method);
        rc.put("uuid", "VR" + rc.optString("voucher_receive_id") + new SimpleDateFormat("HHmmss").format(new Date()));
        rc.put("redeemed_by", user.optString("email"));
    }

    /** The merchant's redemption code, typed or scanned, redeems the copy. */
    static Object redeem(Request r) throws Exception {
        JSONObject user = Backend.user(r.param("agent"));
        if (user == null) return login();
        JSONObject rc = held(r);
        if (rc == null) return err(NOT_FOUND);
        String why = redeemable(rc);
        if (why != null) return err(why);
        if (!offer(rc.optString("voucher_id")).optString("redeem_code").equalsIgnoreCase(r.param("code"))) {
            return err("Invalid redemption code");
        }
        markRedeemed(rc, r.param("method"), user);
        return ok("Voucher redeemed");
    }

    /** A third-party voucher is redeemed on the partner's page: the app posts these fields there. */
    static Object redeemThirdParty(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return login();
        JSONObject rc = held(r);
        if (rc == null) return err(NOT_FOUND);
        String why = redeemable(rc);
        if (why != null) return err(why);
        String token = "T" + Math.abs((rc.optString("voucher_receive_id") + r.param("agent")).hashCode());
        rc.put("partner_token", token);
        JSONArray data = new JSONArray()
                .put(Backend.json("param", "voucher_receive_id", "value", rc.optString("voucher_receive_id")))
                .put(Backend.json("param", "token", "value", token));
        return Backend.json("status", "OK", "message", "", "result", Backend.json("url", PARTNER_URL, "data", data));
    }

    static Object partnerRedeem(Request r) throws Exception {
        JSONObject rc = Backend.find("voucher_receives", "voucher_receive_id", r.param("voucher_receive_id"));
        if (rc == null || rc.optString("partner_token").isEmpty() || !rc.optString("partner_token").equals(r.param("token"))) {
            return "<html><body><h1>Invalid voucher</h1></body></html>";
        }
        markRedeemed(rc, "third_party", Backend.user(rc.optString("agent")));
        rc.remove("partner_token");
        return "<html><body><h1>" + offer(rc.optString("voucher_id")).optString("name") + "</h1><p>Redeemed. Show code "
                + rc.optString("uuid") + " at the counter.</p></body></html>";
    }

    /** The customers the holder has referred, ticked when this copy was already shared with them. */
    static Object referralList(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return login();
        JSONObject rc = held(r);
        if (rc == null) return err(NOT_FOUND);
        JSONArray shared = rc.optJSONArray("shared_with");
        JSONArray list = new JSONArray();
        JSONArray referrals = Backend.list("voucher_referrals");
        for (int i = 0; i < referrals.length(); i++) {
            JSONObject c = referrals.getJSONObject(i);
            if (!c.optString("referred_by").equals(r.param("agent"))) continue;
            boolean done = contains(shared, c.optString("customer_id"));
            list.put(Backend.json("customer_id", c.optString("customer_id"), "full_name", c.optString("full_name"), "is_shared", done ? "1" : "0"));
        }
        return Backend.json("status", "OK", "message", "", "result", Backend.json("list", list));
    }

    /** A customer by e-mail: the registered users and the referred customers, not the asker. */
    static Object searchCustomer(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return login();
        JSONArray found = new JSONArray();
        for (String from : new String[] {"users", "voucher_referrals"}) {
            JSONArray people = Backend.list(from);
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                if (!p.optString("email").equalsIgnoreCase(r.param("email")) || p.optString("agent").equals(r.param("agent"))) continue;
                String id = p.has("customer_id") ? p.optString("customer_id") : p.optString("agent");
                found.put(Backend.json("customer_id", id, "full_name", p.optString("full_name"),
                        "first_name", p.optString("first_name"), "last_name", p.optString("last_name"),
                        "type", p.optString("type", "standard"), "email", p.optString("email")));
            }
        }
        return Backend.json("status", "OK", "message", "", "result", found);
    }

    /** Gives the customer a copy of the holder's voucher, once. */
    static String shareTo(JSONObject rc, JSONObject owner, String customer) throws Exception {
        JSONArray shared = rc.optJSONArray("shared_with");
        if (shared == null) {
            shared = new JSONArray();
            rc.put("shared_with", shared);
        }
        if (contains(shared, customer)) return null;
        shared.put(customer);
        JSONArray receives = Backend.list("voucher_receives");
        String id = String.valueOf(Backend.nextId("voucher_receives", "voucher_receive_id"));
        receives.put(Backend.json("voucher_receive_id", id, "voucher_id", rc.optString("voucher_id"), "agent", customer,
                "status", "collected", "date_give", Backend.now(), "given_by", rc.optString("given_by"),
                "shared_by", owner.optString("full_name")));
        return id;
    }

    static String shareable(JSONObject rc) throws Exception {
        if (!offer(rc.optString("voucher_id")).optString("is_shareable").equals("1")) return "This voucher cannot be shared";
        if (!status(rc).equals("collected")) return "This voucher is " + status(rc);
        return null;
    }

    /** {refusal} or {null, owner, copy}: the holder's copy this request names, if it may be shared. */
    static Object[] sharing(Request r) throws Exception {
        JSONObject owner = Backend.user(r.param("agent"));
        if (owner == null) return new Object[] {login()};
        JSONObject rc = held(r);
        if (rc == null) return new Object[] {err(NOT_FOUND)};
        String why = shareable(rc);
        return why != null ? new Object[] {err(why)} : new Object[] {null, owner, rc};
    }

    static Object shareReferral(Request r) throws Exception {
        Object[] s = sharing(r);
        if (s[0] != null) return s[0];
        for (String customer : r.params("customer_id")) shareTo((JSONObject) s[2], (JSONObject) s[1], customer);
        return ok("Voucher shared");
    }

    static Object share(Request r) throws Exception {
        Object[] s = sharing(r);
        if (s[0] != null) return s[0];
        return shareTo((JSONObject) s[2], (JSONObject) s[1], r.param("customer_id")) == null ? err("Already shared with this customer") : ok("Voucher shared");
    }

    /** The scanner of an owner's share QR takes a copy of the owner's voucher. */
    static Object shareQR(Request r) throws Exception {
        JSONObject user = Backend.user(r.param("agent"));
        if (user == null) return login();
        JSONObject owner = Backend.user(r.param("customer"));
        JSONObject rc = Backend.find("voucher_receives", "voucher_receive_id", r.param("voucher_receive_id"));
        if (owner == null || rc == null || !rc.optString("agent").equals(r.param("customer"))) return err(NOT_FOUND);
        if (owner == user) return err("This is your own voucher");
        String why = shareable(rc);
        if (why != null) return err(why);
        return shareTo(rc, owner, r.param("agent")) == null ? err("You already have this voucher") : ok("Voucher received");
    }

    /** A "give=" QR's key gives its voucher, once per user. */
    static Object collect(Request r) throws Exception {
        JSONObject user = Backend.user(r.param("agent"));
        if (user == null) return login();
        JSONObject give = Backend.find("voucher_gives", "key", r.encoded("key"));
        if (give == null) return err("Invalid voucher QR");
        JSONArray by = give.getJSONArray("collected_by");
        if (contains(by, r.param("agent"))) return err("You already collected this voucher");
        by.put(r.param("agent"));
        String id = String.valueOf(Backend.nextId("voucher_receives", "voucher_receive_id"));
        Backend.list("voucher_receives").put(Backend.json("voucher_receive_id", id, "voucher_id", give.optString("voucher_id"),
                "agent", r.param("agent"), "status", "collected", "date_give", Backend.now(),
                "given_by", give.optString("given_by"), "shared_by", ""));
        return ok("Voucher collected");
    }
}
