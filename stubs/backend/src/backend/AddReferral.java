// Stand-in for the app's backend, which can't be had here: form=ReferralProgrammeApps&action=addReferral,
// which Add_Referral sends: the signed-in user joins under the referrer whose referral code it is.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AddReferral {
    private AddReferral() {}

    public static void register() {
        Backend.form("ReferralProgrammeApps", "addReferral", AddReferral::addReferral);
    }

    static Object addReferral(Request r) throws Exception {
        JSONObject user = Backend.user(r.param("agent"));
        if (user == null) return VoucherApps.login();
        JSONObject referrer = null;
        JSONArray users = Backend.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("referral_code").equalsIgnoreCase(r.encoded("referral_code"))) referrer = users.getJSONObject(i);
        }
        if (referrer == null) return VoucherApps.err("Invalid referral code");
        if (referrer == user) return VoucherApps.err("This is your own referral code");
        if (!user.optString("referred_by").isEmpty()) return VoucherApps.err("You already have a referrer");
        user.put("referred_by", referrer.optString("agent"));
        return VoucherApps.ok("You joined " + referrer.optString("full_name") + "'s referral programme");
    }
}
