// Stand-in for the app's backend, which can't be had here: form RegisterApps (is there already an
// account for this Facebook or Google sign-in?).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RegisterApps {
    private RegisterApps() {}

    public static void register() {
        // POST company_id, facebook_id -> {"status":"OK","result":{"found":"1"|"0"}}
        Backend.form("RegisterApps", "checkFacebookAccount", r -> found(r, "facebook_id", false));
        // POST google_id, company_id, email -> the same; an account with that email counts too
        Backend.form("RegisterApps", "checkGoogleAccount", r -> found(r, "google_id", true));
    }

    static Object found(Request r, String idKey, boolean byEmail) throws Exception {
        String id = r.param(idKey), companyId = r.param("company_id");
        if (id.isEmpty()) return Backend.json("status", "ERR", "error", "Missing " + idKey, "message", "Missing " + idKey);
        boolean found = false;
        JSONArray users = Backend.list("users");
        for (int i = 0; i < users.length() && !found; i++) {
            JSONObject u = users.getJSONObject(i);
            boolean company = companyId.isEmpty() || companyId.equals(u.optString("company_id"));
            found = company && (id.equals(u.optString(idKey)) || byEmail && HotelAccess.same(r, "email", u.optString("email"), true));
        }
        return Backend.json("status", "OK", "result", Backend.json("found", found ? "1" : "0"));
    }
}
