// Stand-in for the app's backend, which can't be had here: a user's favourite hotels (miscapps).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Favourites {
    private Favourites() {}

    public static void register() {
        Backend.form("miscapps", "favouritelist", Favourites::list);
        Backend.form("miscapps", "addFavourite", r -> change(r, true));
        Backend.form("miscapps", "deleteFavourite", r -> change(r, false));
    }

    /** GET agent, company_id -> {"result":[{company_id, hotel_id, name, city, state, feature_img:[url]}]}. */
    static Object list(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return Backend.json("error", "Invalid agent");
        JSONArray out = new JSONArray(), all = Backend.list("favourites");
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (!f.optString("agent").equals(r.param("agent")) || !f.optString("company_id").equals(r.param("company_id"))) continue;
            JSONObject h = Backend.find("hotels", "hotel_id", f.optString("hotel_id"));
            out.put(Backend.json("company_id", h.optString("company_id"), "hotel_id", h.optString("hotel_id"), "name", h.optString("name"),
                    "city", h.optString("city"), "state", h.optString("state"), "feature_img", h.optJSONArray("feature_img")));
        }
        return Backend.json("result", out);
    }

    /** GET agent, company_id, hotel_id -> {"result":{"status":"OK"}} once stored or removed, else another status. */
    static Object change(Request r, boolean add) throws Exception {
        String agent = r.param("agent"), hotel = r.param("hotel_id");
        if (Backend.user(agent) == null) return Backend.json("result", Backend.json("status", "Invalid agent"));
        if (Backend.find("hotels", "hotel_id", hotel) == null) return Backend.json("result", Backend.json("status", "Invalid hotel id"));
        JSONArray all = Backend.list("favourites");
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (f.optString("agent").equals(agent) && f.optString("hotel_id").equals(hotel)) {
                if (add) return Backend.json("result", Backend.json("status", "Already a favourite"));
                all.remove(i);
                return Backend.json("result", Backend.json("status", "OK"));
            }
        }
        if (!add) return Backend.json("result", Backend.json("status", "Not a favourite"));
        all.put(Backend.json("agent", agent, "company_id", r.param("company_id"), "hotel_id", hotel, "date_add", Backend.now()));
        return Backend.json("result", Backend.json("status", "OK"));
    }
}
