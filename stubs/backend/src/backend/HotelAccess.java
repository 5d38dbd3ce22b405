// Stand-in for the app's backend, which can't be had here: the hotelaccess mobile.php forms
// (login, profile, facebook, google), on whatever host and path the app sends them to.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.UUID;

public final class HotelAccess {
    private HotelAccess() {}

    // Profile keys, in the order they are sent back.
    private static final String[] PROFILE = {"full_name", "first_name", "last_name", "title", "ic_no", "email", "country_code",
            "tel_no", "address", "postal_code", "city", "state", "country", "company_name", "nationality", "race", "gender",
            "subscriber", "date_birth", "role", "token", "total_reward", "date_register"};

    public static void register() {
        Backend.form("login", "", HotelAccess::login);
        Backend.form("profile", "", HotelAccess::profile);
        Backend.form("profile", "updateProfile", HotelAccess::updateProfile);
        Backend.form("profile", "updatePassword", HotelAccess::updatePassword);
        Backend.form("facebook", "", r -> socialSignIn(r, "facebook_id"));
        Backend.form("google", "", r -> socialSignIn(r, "google_id"));
    }

    /** Whether the stored value equals the sent one, read raw or as URLEncoder output (the app does both). */
    static boolean same(Request r, String param, String stored, boolean ignoreCase) {
        for (String sent : new String[] {r.param(param), r.encoded(param)}) {
            if (!sent.isEmpty() && (ignoreCase ? sent.equalsIgnoreCase(stored) : sent.equals(stored))) return true;
        }
        return false;
    }

    static JSONObject userByEmail(Request r, String param, String companyId) {
        JSONArray users = Backend.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null && same(r, param, u.optString("email"), true)
                    && (companyId.isEmpty() || companyId.equals(u.optString("company_id")))) return u;
        }
        return null;
    }

    static JSONObject error(String message) {
        return Backend.json("status", "ERR", "error", message, "message", message);
    }

    /** POST company_id, username (Login_Page) or email (Register_Page), password. */
    static Object login(Request r) throws Exception {
        String field = r.has("username") ? "username" : "email";
        if (r.param(field).isEmpty() || r.param("password").isEmpty()) return error("Please enter your email and password.");
        JSONObject u = userByEmail(r, field, r.param("company_id"));
        if (u == null) return error("No account found for this email.");
        if (!same(r, "password", u.optString("password"), false)) return error("Wrong password. Please try again.");
        u.put("last_login", Backend.now());
        String message = "Welcome back, " + u.optString("full_name") + "!";
        return Backend.json("status", "OK", "success", message, "message", message, "result", signedIn(u));
    }

    static JSONObject signedIn(JSONObject u) {
        return Backend.json("agent", u.optString("agent"), "access_key", u.optString("access_key"),
                "full_name", u.optString("full_name"), "email", u.optString("email"));
    }

    /**
     * POST agent, company_id. Without ver (Dashboard, Concierge, the booking screens' role check) the
     * fields are flat in result, tel_no with its dial code ("+60123456789"); with ver=2 or 3 (UserProfile_V2,
     * Coupon_Page, Hotel_Booking_Details_v2) they are in result.profile, tel_no bare, beside the
     * country/gender/race choice lists. Empty values are sent as "null", as the app expects.
     */
    static Object profile(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null || !r.param("company_id").isEmpty() && !r.param("company_id").equals(u.optString("company_id"))) {
            return error("Your session has expired. Please sign in again.");
        }
        JSONObject profile = new JSONObject(), result = new JSONObject();
        for (String k : PROFILE) {
            Object v = u.opt(k);
            v = v == null || "".equals(v) || JSONObject.NULL.equals(v) ? "null" : v; // the app reads "null" as empty
            profile.put(k, v);
            result.put(k, v);
        }
        if (!u.optString("referral_code").isEmpty()) profile.put("referral_code", u.optString("referral_code"));
        if (!r.param("ver").isEmpty()) {
            result = Backend.json("profile", profile, "country", Backend.list("countries"),
                    "gender", Backend.list("genders"), "race", Backend.list("races"));
        } else if (!u.optString("tel_no").isEmpty()) {
            result.put("tel_no", "+" + u.optString("country_code") + u.optString("tel_no"));
        }
        return Backend.json("status", "OK", "success", "Profile loaded", "result", result);
    }

    /** POST agent, company_id, action=updateProfile and the profile fields (see UserProfile_V2.UpdateProfile). */
    static Object updateProfile(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null) return error("Your session has expired. Please sign in again.");
        String email = r.param("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Please enter a valid email address.");
        JSONArray users = Backend.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject other = users.getJSONObject(i);
            if (other != u && other.optString("email").equalsIgnoreCase(email)) return error("This email is already used by another account.");
        }
        u.put("email", email);
        u.put("full_name", r.encoded("full_name").trim());
        for (String k : new String[] {"ic_no", "tel_no", "country_code", "postal_code"}) u.put(k, r.param(k).trim());
        for (String k : new String[] {"city", "state"}) u.put(k, r.encoded(k).trim());
        u.put("country", r.encoded("country").trim().toLowerCase());
        if (r.has("address")) u.put("address", r.encoded("address").trim());
        for (String k : new String[] {"latitude", "longitude"}) if (r.has(k)) u.put(k, r.param(k));
        if (r.has("company_name")) u.put("company_name", r.param("company_name").trim());
        if (r.has("gender")) u.put("gender", orEmpty(r.param("gender")));
        if (r.has("nationality")) u.put("nationality", nameOf("countries", orEmpty(r.param("nationality")).toLowerCase()));
        if (r.has("race")) u.put("race", nameOf("races", orEmpty(r.param("race"))));
        if (r.has("subscriber")) u.put("subscriber", r.param("subscriber").equals("1") ? "1" : "0");
        if (r.has("date_birth")) {
            String d = orEmpty(r.param("date_birth"));
            u.put("date_birth", d.isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("d-M-yyyy").parse(d)));
        }
        return Backend.json("status", "OK", "success", "Your profile has been updated.");
    }

    private static String orEmpty(String v) {
        return v.equals("default") ? "" : v;
    }

    /** The display name for a key of the countries/races list; the value itself when it is no key. */
    private static String nameOf(String list, String key) {
        JSONObject o = Backend.find(list, "key", key);
        return o == null ? key : o.optString("name");
    }

    /** POST agent, company_id, action=updatePassword, old_password, new_password, retype_password. */
    static Object updatePassword(Request r) throws Exception {
        JSONObject u = Backend.user(r.param("agent"));
        if (u == null) return error("Your session has expired. Please sign in again.");
        if (!r.param("old_password").equals(u.optString("password"))) return error("Your current password is incorrect.");
        String fresh = r.param("new_password");
        if (fresh.length() < 8) return error("The new password must have at least 8 characters.");
        if (!fresh.equals(r.param("retype_password"))) return error("The new passwords do not match.");
        u.put("password", fresh);
        return Backend.json("status", "OK", "success", "Your password has been changed.");
    }

    /**
     * POST email, facebook_id|google_id, first_name, last_name (URL-encoded), optional referral_code;
     * query company_id. Signs in the account holding that id, else links it to the account with that
     * email, else opens a new account.
     */
    static Object socialSignIn(Request r, String idKey) throws Exception {
        String id = r.param(idKey), companyId = r.param("company_id");
        if (id.isEmpty()) return Backend.json("status", "ERR", "message", "Missing " + idKey + ".");
        JSONObject u = null;
        JSONArray users = Backend.list("users");
        for (int i = 0; i < users.length() && u == null; i++) {
            JSONObject o = users.getJSONObject(i);
            if (id.equals(o.optString(idKey)) && (companyId.isEmpty() || companyId.equals(o.optString("company_id")))) u = o;
        }
        if (u == null && !r.param("email").isEmpty()) u = userByEmail(r, "email", companyId);
        if (u == null) {
            if (r.param("email").isEmpty()) return Backend.json("status", "ERR", "message", "Please enter your email address.");
            String referral = r.param("referral_code");
            if (!referral.isEmpty() && Backend.find("users", "referral_code", referral) == null) {
                return Backend.json("status", "ERR", "message", "This referral code is not valid.");
            }
            long n = Backend.nextId("users", "agent");
            String first = r.encoded("first_name"), last = r.encoded("last_name");
            u = Backend.json("agent", "AG" + n, "company_id", companyId.isEmpty() ? "1" : companyId,
                    "access_key", "ak-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                    "email", r.encoded("email"), "password", "", "first_name", first, "last_name", last,
                    "full_name", (first + " " + last).trim(), "referral_code", "R" + n, "referred_by", referral,
                    "role", "customer", "token", 0, "total_reward", 0, "date_register", Backend.now(),
                    "facebook_id", "", "google_id", "");
            users.put(u);
        }
        u.put(idKey, id);
        u.put("last_login", Backend.now());
        return Backend.json("status", "OK", "message", "Welcome, " + u.optString("full_name") + "!", "result", signedIn(u));
    }
}
