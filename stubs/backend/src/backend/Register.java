// Stand-in for the app's backend, which can't be had here: hotelaccess form register (a new account
// from Register_Page_Acitivity).
package backend;

import org.json.JSONObject;

import java.util.UUID;

public final class Register {
    private Register() {}

    public static void register() {
        Backend.form("register", "", Register::register);
    }

    /**
     * POST full_name, email, ic_no, password, tel_no, country_code (dial code), latitude, longitude,
     * city, postal_code, state, country (ISO code) [, referral_code, company_name, address]; query
     * company_id -> {"status":"OK","message"} or {"status":"ERR","message"}. The new account signs in
     * with its email and password; a referral code must belong to an account.
     */
    static Object register(Request r) throws Exception {
        String companyId = r.param("company_id"), email = r.param("email").trim(), referral = r.param("referral_code");
        if (r.encoded("full_name").trim().isEmpty() || email.isEmpty() || r.param("password").isEmpty()) {
            return HotelAccess.error("Please fill in all required fields.");
        }
        if (r.param("password").length() < 8) return HotelAccess.error("The password must have at least 8 characters.");
        if (HotelAccess.userByEmail(r, "email", companyId) != null) return HotelAccess.error("This email is already registered.");
        if (!referral.isEmpty() && Backend.find("users", "referral_code", referral) == null) {
            return HotelAccess.error("This referral code is not valid.");
        }
        long n = Backend.nextId("users", "agent");
        JSONObject u = Backend.json("agent", "AG" + n, "company_id", companyId.isEmpty() ? "1" : companyId,
                "access_key", "ak-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16),
                "email", email, "password", r.param("password"), "full_name", r.encoded("full_name").trim(),
                "ic_no", r.param("ic_no"), "country_code", r.param("country_code"), "tel_no", r.param("tel_no"),
                "address", r.encoded("address"), "postal_code", r.param("postal_code"), "city", r.encoded("city"),
                "state", r.encoded("state"), "country", r.encoded("country").toLowerCase(),
                "latitude", r.param("latitude"), "longitude", r.param("longitude"), "company_name", r.param("company_name"),
                "referral_code", "R" + n, "referred_by", referral, "role", "customer", "token", 0, "total_reward", 0,
                "date_register", Backend.now(), "facebook_id", "", "google_id", "");
        Backend.list("users").put(u);
        return Backend.json("status", "OK", "message", "Your account has been registered.");
    }
}
