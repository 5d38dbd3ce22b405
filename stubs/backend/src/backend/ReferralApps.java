// Stand-in for the app's backend, which can't be had here: the referral programme (rewards report,
// cash-outs, point conversions, bank accounts, downline and invitations).
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State (seed in data.json): "referral_settings" {currency, min_cash_out, allow_cash_out,
 * fixed_amount, convert_amount, point_name}; "referral_rewards" {pay_reward_id, agent, customer_id,
 * total_spend, currency, ref_no, rate, amount, status, date_insert, date_update};
 * "referral_cash_outs" {referral_comm_cash_out_txn_id, agent, amount, ref_no, status,
 * customer_bank_account_id, date_insert, date_update}; "point_txns" {point_top_up_txn_id, agent,
 * type top_up|convert, amount, point_receive, status, date_insert, date_update};
 * "customer_bank_accounts" {customer_bank_account_id, agent, bank, country, account_no, full_name,
 * country_code, tel_no, email, is_deleted, date_insert, date_update}; "banks" {name, code};
 * "referral_customers" {customer_id, first_name, last_name, full_name, email, type, date_join,
 * referrer (an agent or a customer_id)}, joined by the users (a user's referrer is its referred_by,
 * which addReferral sets); "referral_requests" {agent, customer_id, date_insert}.
 * The signed-in user's own rewards are worked out from these lists on every call.
 */
public final class ReferralApps {
    private ReferralApps() {}

    static final int REPORT_PAGE = 10, TXN_PAGE = 20;

    public static void register() {
        Backend.form("ReferralCommReportApps", "list", ReferralApps::reportList);
        Backend.form("ReferralCommReportApps", "cashOut", ReferralApps::cashOut);
        Backend.form("ReferralCommReportApps", "pointConvert", ReferralApps::pointConvert);
        Backend.form("ReferralCommCashOutTxnApps", "list", ReferralApps::cashOutList);
        Backend.form("ReferralCommCashOutTxnApps", "cancel", ReferralApps::cancel);
        Backend.form("PointTopUpTxnApps", "list", ReferralApps::pointList);
        // The bank-account calls name module=CustomerBankAccount, not form: they arrive with form "".
        Backend.form("", "", ReferralApps::bankForm);
        Backend.form("", "list", ReferralApps::bankList);
        Backend.form("", "save", ReferralApps::bankSave);
        Backend.form("", "delete", ReferralApps::bankDelete);
        Backend.form("ReferralProgrammeApps", "detail", ReferralApps::detail);
        Backend.form("ReferralProgrammeApps", "referralList", ReferralApps::referralList);
        Backend.form("ReferralProgrammeApps", "searchCustomer", ReferralApps::searchCustomer);
        Backend.form("ReferralProgrammeApps", "sendRequest", ReferralApps::sendRequest);
    }

    static final JSONObject LOGIN = Backend.json("status", "ERR", "result", Backend.json("redirect", "login"));

    static JSONObject settings() {
        return Backend.data().optJSONObject("referral_settings");
    }

    static List<JSONObject> mine(String list, String agent) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = Backend.list(list);
        for (int i = a.length() - 1; i >= 0; i--) { // newest first
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString("agent").equals(agent)) out.add(o);
        }
        return out;
    }

    static double sum(List<JSONObject> rows, String key, String... statuses) {
        double s = 0;
        for (JSONObject o : rows) {
            for (String st : statuses) if (o.optString("status").equals(st)) s += o.optDouble(key, 0);
        }
        return s;
    }

    /** Approved rewards, less what was cashed out (pending or approved) or converted to points. */
    static double available(String agent) {
        double converted = 0;
        for (JSONObject t : mine("point_txns", agent)) if (t.optString("type").equals("convert")) converted += t.optDouble("amount", 0);
        return sum(mine("referral_rewards", agent), "amount", "approved")
                - sum(mine("referral_cash_outs", agent), "amount", "pending", "approved") - converted;
    }

    static JSONArray page(List<JSONObject> rows, Request r, int size, java.util.function.Function<JSONObject, JSONObject> row) {
        int page = Math.max(1, Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) out.put(row.apply(rows.get(i)));
        return out;
    }

    static JSONObject company(String id) {
        JSONObject c = Backend.company(id);
        return Backend.json("company_id", id, "name", c == null ? "" : c.optString("name"), "logo_url", "");
    }

    static JSONObject customer(String id) {
        JSONObject c = Backend.find("referral_customers", "customer_id", id);
        return c == null ? new JSONObject() : c;
    }

    /** GET agent, page, company_id[, month, year] -> one page of the user's rewards and the totals. */
    static Object reportList(Request r) throws Exception {
        String agent = r.param("agent");
        JSONObject user = Backend.user(agent), s = settings();
        if (user == null) return LOGIN;
        String month = r.param("month").isEmpty() ? "" : String.format("%s-%02d", r.param("year"), Integer.parseInt(r.param("month")));
        List<JSONObject> all = mine("referral_rewards", agent), shown = new ArrayList<>(), inMonth = new ArrayList<>();
        for (JSONObject o : all) {
            if (month.isEmpty() || o.optString("date_insert").startsWith(month)) shown.add(o);
            if (o.optString("date_insert").startsWith(month)) inMonth.add(o);
        }
        JSONObject staff = Backend.json("customer_id", agent, "full_name", user.optString("full_name"), "email", user.optString("email"), "is_staff", "0");
        JSONArray list = page(shown, r, REPORT_PAGE, o -> {
            JSONObject c = customer(o.optString("customer_id"));
            return Backend.json("pay_reward_id", o.optString("pay_reward_id"), "total_spend", o.optDouble("total_spend"),
                    "currency", s.optString("currency"), "ref_no", o.optString("ref_no"), "date_insert", o.optString("date_insert"),
                    "date_update", o.optString("date_update"), "status", o.optString("status"),
                    "referral_commission", Backend.json("rate", o.optString("rate"), "amount", o.optString("amount")),
                    "customer", Backend.json("customer_id", c.optString("customer_id"), "full_name", c.optString("full_name"),
                            "email", c.optString("email"), "is_member", "1"),
                    "staff", staff);
        });
        double points = 0;
        for (JSONObject t : mine("point_txns", agent)) if (t.optString("status").equals("approved")) points += t.optDouble("point_receive", 0);
        JSONObject totals = Backend.json("total", sum(all, "amount", "approved"), "total_month", sum(inMonth, "amount", "approved"),
                "final_amount", available(agent), "total_pending", sum(all, "amount", "pending"), "currency", s.optString("currency"),
                "cash_out", Backend.json("total", sum(mine("referral_cash_outs", agent), "amount", "pending", "approved"),
                        "min_cash_out", s.optDouble("min_cash_out"), "currency", s.optString("currency"), "allow_cash_out", s.optString("allow_cash_out")),
                "point_convert", Backend.json("total", points, "fixed_amount", s.optDouble("fixed_amount"),
                        "convert_amount", s.optDouble("convert_amount"), "currency", s.optString("point_name")));
        return Backend.json("status", "OK", "result", Backend.json("list", list, "referral_commission", totals));
    }

    static JSONObject error(String message) {
        return Backend.json("status", "ERR", "message", message);
    }

    /** POST amount -> a pending cash-out paid into the user's first bank account. */
    static Object cashOut(Request r) throws Exception {
        String agent = r.param("agent");
        JSONObject s = settings();
        if (Backend.user(agent) == null) return error("Please sign in");
        double amount = Double.parseDouble(r.param("amount"));
        List<JSONObject> banks = accounts(agent);
        if (!s.optString("allow_cash_out").equals("1")) return error("Withdrawal is not available");
        if (banks.isEmpty()) return error("Please add a bank account first");
        if (amount < s.optDouble("min_cash_out")) return error("The minimum withdrawal is " + s.optDouble("min_cash_out"));
        if (amount > available(agent) + 0.001) return error("The amount is more than your available rewards");
        String id = String.valueOf(Backend.nextId("referral_cash_outs", "referral_comm_cash_out_txn_id"));
        Backend.list("referral_cash_outs").put(Backend.json("referral_comm_cash_out_txn_id", id, "agent", agent, "amount", amount,
                "ref_no", "CO" + id, "status", "pending", "customer_bank_account_id", banks.get(0).optString("customer_bank_account_id"),
                "date_insert", Backend.now(), "date_update", ""));
        return Backend.json("status", "OK", "message", "Your withdrawal request has been sent");
    }

    /** POST amount -> converts a multiple of fixed_amount of the available rewards into points. */
    static Object pointConvert(Request r) throws Exception {
        String agent = r.param("agent");
        JSONObject s = settings();
        if (Backend.user(agent) == null) return error("Please sign in");
        double amount = Double.parseDouble(r.param("amount")), fixed = s.optDouble("fixed_amount");
        if (amount < fixed || Math.abs(amount / fixed - Math.rint(amount / fixed)) > 1e-6) return error("Convert in multiples of " + fixed);
        if (amount > available(agent) + 0.001) return error("The amount is more than your available rewards");
        String id = String.valueOf(Backend.nextId("point_txns", "point_top_up_txn_id"));
        Backend.list("point_txns").put(Backend.json("point_top_up_txn_id", id, "agent", agent, "type", "convert", "amount", amount,
                "point_receive", amount * s.optDouble("convert_amount"), "status", "approved", "date_insert", Backend.now(), "date_update", ""));
        return Backend.json("status", "OK", "message", "Converted " + amount + " into " + amount * s.optDouble("convert_amount") + " " + s.optString("point_name"));
    }

    /** GET agent, page, company_id -> the user's cash-outs, newest first, each with its bank account. */
    static Object cashOutList(Request r) throws Exception {
        String agent = r.param("agent"), currency = settings().optString("currency");
        if (Backend.user(agent) == null) return LOGIN;
        JSONArray list = page(mine("referral_cash_outs", agent), r, TXN_PAGE, o -> {
            JSONObject b = Backend.find("customer_bank_accounts", "customer_bank_account_id", o.optString("customer_bank_account_id"));
            return Backend.json("referral_comm_cash_out_txn_id", o.optString("referral_comm_cash_out_txn_id"), "amount", o.optDouble("amount"),
                    "currency", currency, "ref_no", o.optString("ref_no"), "date_insert", o.optString("date_insert"),
                    "date_update", o.optString("date_update"), "status", o.optString("status"), "is_auto_approved", "0",
                    "company", company(r.param("company_id")), "customer_bank_account", b == null ? "" : bank(b));
        });
        return Backend.json("status", "OK", "result", Backend.json("list", list));
    }

    /** POST referral_comm_cash_out_txn_id[], company_id -> cancels the user's pending cash-outs named. */
    static Object cancel(Request r) throws Exception {
        String agent = r.param("agent");
        List<String> ids = r.params("referral_comm_cash_out_txn_id");
        if (ids.isEmpty()) return error("Nothing to cancel");
        for (String id : ids) {
            JSONObject o = Backend.find("referral_cash_outs", "referral_comm_cash_out_txn_id", id);
            if (o == null || !o.optString("agent").equals(agent) || !o.optString("status").equals("pending")) {
                return error("Only a pending withdrawal can be cancelled");
            }
        }
        for (String id : ids) {
            JSONObject o = Backend.find("referral_cash_outs", "referral_comm_cash_out_txn_id", id);
            o.put("status", "cancelled");
            o.put("date_update", Backend.now());
        }
        return Backend.json("status", "OK", "message", "Your withdrawal request has been cancelled");
    }

    /** GET agent, page, company_id -> the user's point top-ups and conversions, newest first. */
    static Object pointList(Request r) throws Exception {
        String agent = r.param("agent");
        JSONObject s = settings();
        if (Backend.user(agent) == null) return LOGIN;
        JSONArray list = page(mine("point_txns", agent), r, TXN_PAGE, o -> Backend.json("point_top_up_txn_id", o.optString("point_top_up_txn_id"),
                "type", o.optString("type"), "amount", o.optDouble("amount"), "point_receive", o.optDouble("point_receive"),
                "currency", s.optString("currency"), "point_name", s.optString("point_name"), "date_insert", o.optString("date_insert"),
                "date_update", o.optString("date_update"), "status", o.optString("status"), "is_auto_approved", "1",
                "company", company(r.param("company_id"))));
        return Backend.json("status", "OK", "result", Backend.json("list", list));
    }

    // ---- module=CustomerBankAccount ----

    static List<JSONObject> accounts(String agent) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = Backend.list("customer_bank_accounts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o.optString("agent").equals(agent) && !o.optString("is_deleted").equals("1")) out.add(o);
        }
        return out;
    }

    static String name(String list, String key, String value, String nameKey) {
        JSONObject o = Backend.find(list, key, value);
        return o == null ? value : o.optString(nameKey);
    }

    /** The stored account in the shape the app reads, with bank_name and country_name looked up. */
    static JSONObject bank(JSONObject b) {
        try {
            JSONObject out = new JSONObject(b.toString());
            out.remove("agent");
            out.put("customer_id", b.optString("agent"));
            out.put("bank_name", name("banks", "code", b.optString("bank"), "name"));
            out.put("country_name", name("countries", "key", b.optString("country"), "name"));
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object notBankAccount(Request r) {
        return r.param("module").equalsIgnoreCase("CustomerBankAccount") ? null : error("Unknown request");
    }

    /** GET [customer_bank_account_id], agent -> the bank and country options, and the account named. */
    static Object bankForm(Request r) throws Exception {
        Object wrong = notBankAccount(r);
        if (wrong != null) return wrong;
        if (Backend.user(r.param("agent")) == null) return error("Please sign in");
        JSONArray countries = new JSONArray();
        JSONArray c = Backend.list("countries");
        for (int i = 0; i < c.length(); i++) {
            countries.put(Backend.json("iso_code", c.getJSONObject(i).optString("key"), "name", c.getJSONObject(i).optString("name")));
        }
        JSONObject result = Backend.json("countries", countries, "banks", Backend.list("banks"));
        JSONObject b = Backend.find("customer_bank_accounts", "customer_bank_account_id", r.param("customer_bank_account_id"));
        if (b != null && b.optString("agent").equals(r.param("agent"))) result.put("customer_bank_account", bank(b));
        return Backend.json("status", "OK", "result", result);
    }

    /** GET agent -> the user's bank accounts (Referral_Cashout). */
    static Object bankList(Request r) throws Exception {
        Object wrong = notBankAccount(r);
        if (wrong != null) return wrong;
        if (Backend.user(r.param("agent")) == null) return LOGIN;
        JSONArray list = new JSONArray();
        for (JSONObject b : accounts(r.param("agent"))) list.put(bank(b));
        return Backend.json("status", "OK", "result", Backend.json("list", list));
    }

    /** POST account_no, bank, full_name, email, country, country_code, tel_no[, customer_bank_account_id]. */
    static Object bankSave(Request r) throws Exception {
        Object wrong = notBankAccount(r);
        if (wrong != null) return wrong;
        String agent = r.param("agent"), id = r.param("customer_bank_account_id");
        if (Backend.user(agent) == null) return error("Please sign in");
        if (r.encoded("account_no").length() < 5 || r.encoded("bank").isEmpty() || r.encoded("tel_no").isEmpty()) return error("Please fill in the bank account");
        JSONObject b;
        if (id.isEmpty()) {
            b = Backend.json("customer_bank_account_id", String.valueOf(Backend.nextId("customer_bank_accounts", "customer_bank_account_id")),
                    "agent", agent, "is_deleted", "0", "date_insert", Backend.now());
            Backend.list("customer_bank_accounts").put(b);
        } else {
            b = Backend.find("customer_bank_accounts", "customer_bank_account_id", id);
            if (b == null || !b.optString("agent").equals(agent)) return error("Bank account not found");
        }
        for (String k : new String[] {"account_no", "bank", "full_name", "email", "country", "country_code", "tel_no"}) b.put(k, r.encoded(k));
        b.put("date_update", Backend.now());
        return Backend.json("status", "OK", "message", "Bank account saved");
    }

    /** POST customer_bank_account_id[] -> marks the user's accounts deleted. */
    static Object bankDelete(Request r) throws Exception {
        Object wrong = notBankAccount(r);
        if (wrong != null) return wrong;
        for (String id : r.params("customer_bank_account_id")) {
            JSONObject b = Backend.find("customer_bank_accounts", "customer_bank_account_id", id);
            if (b == null || !b.optString("agent").equals(r.param("agent"))) return error("Bank account not found");
            b.put("is_deleted", "1");
        }
        return Backend.json("status", "OK", "message", "Bank account deleted");
    }

    // ---- ReferralProgrammeApps ----

    /** The referral customers, and the app's users as customers (id: agent; referrer: referred_by, set by addReferral). */
    static List<JSONObject> people() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = Backend.list("referral_customers");
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        JSONArray u = Backend.list("users");
        for (int i = 0; i < u.length(); i++) {
            JSONObject o = u.optJSONObject(i);
            out.add(Backend.json("customer_id", o.optString("agent"), "first_name", o.optString("first_name"), "last_name", o.optString("last_name"),
                    "full_name", o.optString("full_name"), "email", o.optString("email"), "type", "standard",
                    "date_join", o.optString("date_register"), "referrer", o.optString("referred_by")));
        }
        return out;
    }

    static List<JSONObject> referredBy(String referrer) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : people()) if (c.optString("referrer").equals(referrer)) out.add(c);
        return out;
    }

    static JSONObject person(JSONObject c) {
        return Backend.json("customer_id", c.optString("customer_id"), "first_name", c.optString("first_name"), "last_name", c.optString("last_name"),
                "full_name", c.optString("full_name"), "email", c.optString("email"), "date_join", c.optString("date_join"));
    }

    /** GET agent -> the user's referral code and downline counts: the user_detail Referral_Details_List reads. */
    static Object detail(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null) return LOGIN;
        List<JSONObject> first = referredBy(u.optString("agent"));
        int second = 0;
        for (JSONObject c : first) second += referredBy(c.optString("customer_id")).size();
        return Backend.json("status", "OK", "result", Backend.json("referral_code", u.optString("referral_code"),
                "date_join", u.optString("date_register"), "email", u.optString("email"), "full_name", u.optString("full_name"),
                "staff_group", u.optString("role"), "total", Backend.json("lvl_1", Backend.json("overall", first.size()),
                        "lvl_2", Backend.json("overall", second))));
    }

    /** GET agent -> the user's referrals, each with its own referrals under "referral". */
    static Object referralList(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null) return LOGIN;
        JSONArray list = new JSONArray();
        for (JSONObject c : referredBy(u.optString("agent"))) {
            JSONArray second = new JSONArray();
            for (JSONObject d : referredBy(c.optString("customer_id"))) second.put(person(d));
            list.put(person(c).put("referral", second.length() == 0 ? (Object) "" : Backend.json("list", second)));
        }
        return Backend.json("status", "OK", "result", Backend.json("list", list));
    }

    /** POST email -> customers not yet referred whose e-mail contains the text. */
    static Object searchCustomer(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return LOGIN;
        String email = r.encoded("email").trim().toLowerCase();
        JSONArray out = new JSONArray();
        for (JSONObject c : people()) {
            if (!c.optString("customer_id").equals(r.param("agent")) && c.optString("referrer").isEmpty() && !email.isEmpty() && c.optString("email").toLowerCase().contains(email)) {
                out.put(person(c).put("type", c.optString("type", "standard")));
            }
        }
        if (out.length() == 0) return Backend.json("status", "ERR", "message", "No customer found", "result", "No customer found");
        return Backend.json("status", "OK", "result", out);
    }

    /** POST customer_id -> stores an invitation to join the user's referrals. */
    static Object sendRequest(Request r) throws Exception {
        String agent = r.param("agent"), id = r.param("customer_id");
        if (Backend.user(agent) == null) return Backend.json("status", "ERR", "message", "Please sign in", "result", Backend.json("redirect", "login"));
        JSONObject c = null;
        for (JSONObject p : people()) if (p.optString("customer_id").equals(id)) c = p;
        if (c == null || !c.optString("referrer").isEmpty()) return Backend.json("status", "ERR", "message", "This customer cannot be invited", "result", "");
        for (JSONObject q : mine("referral_requests", agent)) {
            if (q.optString("customer_id").equals(id)) return Backend.json("status", "ERR", "message", "An invitation was already sent", "result", "");
        }
        Backend.list("referral_requests").put(Backend.json("agent", agent, "customer_id", id, "date_insert", Backend.now()));
        return Backend.json("status", "OK", "message", "Invitation sent to " + c.optString("full_name"));
    }
}
