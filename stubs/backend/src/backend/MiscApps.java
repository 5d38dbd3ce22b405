// Stand-in for the app's backend, which can't be had here: form MiscApps (languages, device tokens).
package backend;

import org.json.JSONObject;

public final class MiscApps {
    private MiscApps() {}

    public static void register() {
        Backend.form("MiscApps", "lang", MiscApps::lang);
        Backend.form("MiscApps", "addDeviceID", MiscApps::addDeviceID);
    }

    /** GET company_id, platform[, agent] -> {"status":"OK","result":{"languages":[{"lang_id","code","name","country_code","country_flag"}]}}. */
    static Object lang(Request r) throws Exception {
        JSONObject c = Backend.company(r.param("company_id"));
        if (c == null) return Backend.json("status", "ERR", "message", "Invalid company id");
        return Backend.json("status", "OK", "result", Backend.json("languages", c.optJSONArray("languages")));
    }

    /**
     * POST device_id, platform, company_id[, agent] -> {"status":"OK","message"}. Keeps one entry per
     * device in "devices": {device_id, platform, company_id, agent, date_update}; the agent is the
     * signed-in user it now belongs to ("" when sent without one, which keeps an earlier agent).
     */
    static Object addDeviceID(Request r) throws Exception {
        String device = r.param("device_id"), agent = r.param("agent");
        if (device.isEmpty()) return Backend.json("status", "ERR", "message", "Missing device_id");
        if (!agent.isEmpty() && Backend.user(agent) == null) return Backend.json("status", "ERR", "message", "Invalid agent");
        JSONObject d = Backend.find("devices", "device_id", device);
        if (d == null) {
            d = Backend.json("device_id", device, "agent", "");
            Backend.list("devices").put(d);
        }
        d.put("platform", r.param("platform"));
        d.put("company_id", r.param("company_id"));
        if (!agent.isEmpty()) d.put("agent", agent);
        d.put("date_update", Backend.now());
        return Backend.json("status", "OK", "message", "Device registered");
    }
}
