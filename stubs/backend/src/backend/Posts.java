// Stand-in for the app's backend, which can't be had here: the company's news posts (PostApps).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Posts {
    private Posts() {}

    public static void register() {
        Backend.form("PostApps", "postlist", Posts::list);
        Backend.form("PostApps", "postdetail", Posts::detail);
    }

    /** GET company_id -> {"status":"OK","result":[{id, title, date, feature_img}]}, newest first. */
    static Object list(Request r) throws Exception {
        JSONArray all = Backend.list("posts"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject p = all.getJSONObject(i);
            if (p.optString("company_id").equals(r.param("company_id"))) out.put(HotelApps.copyWithout(p, "content", "company_id"));
        }
        return Backend.json("status", "OK", "result", out);
    }

    /** GET company_id, id -> {"status":"OK","result":{id, title, date, feature_img, content}}. */
    static Object detail(Request r) throws Exception {
        JSONObject p = Backend.find("posts", "id", r.param("id"));
        if (p == null || !p.optString("company_id").equals(r.param("company_id"))) return Backend.json("status", "ERR", "error", "Post not found");
        return Backend.json("status", "OK", "result", HotelApps.copyWithout(p, "company_id"));
    }
}
