// Stand-in for the app's backend, which can't be had here: hotelaccess form forgotPassword (a reset
// link for the account with that email, from Forget_Password_Acitivity).
package backend;

import org.json.JSONObject;

import java.util.UUID;

public final class ForgotPassword {
    private ForgotPassword() {}

    public static void register() {
        Backend.form("forgotPassword", "", ForgotPassword::forgotPassword);
    }

    /**
     * POST email; query company_id -> {"status":"OK","message"} or {"status":"ERR","message"}. The
     * link's token is kept in "password_resets": {agent, email, token, date_request}.
     */
    static Object forgotPassword(Request r) throws Exception {
        JSONObject u = HotelAccess.userByEmail(r, "email", r.param("company_id"));
        if (u == null) return HotelAccess.error("No account found for this email.");
        Backend.list("password_resets").put(Backend.json("agent", u.optString("agent"), "email", u.optString("email"),
                "token", UUID.randomUUID().toString().replace("-", ""), "date_request", Backend.now()));
        return Backend.json("status", "OK", "message", "A link to reset your password has been sent to " + u.optString("email") + ".");
    }
}
