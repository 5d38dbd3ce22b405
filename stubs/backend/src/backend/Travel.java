// Stand-in for the app's backend, which can't be had here: the travel guide (places near a point, one
// place's details), the travel favourites and reports (action.php), kept under the "travel_*" keys.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Travel {
    private Travel() {}

    public static void register() {
        Backend.path("reviews.example", "/on/guide/", Travel::guide);
        // The favourites screen reads the same favourites from another host.
        Backend.path("tourportal.example", "/action/action.php", Travel::action);
        Backend.path("app-backend.example", "/action/action.php", Travel::action);
        // The places' pictures (re-image1.jpg), drawn plain.
        Backend.path("storage.picstore.example", "/image/travel/upload/", r -> Images.picture(r.path));
    }

    /**
     * GET /on/guide/{place}/{category}?lat&lng[&advopt] -> {"result":[{pid, post_name, ctitle, category, ccity,
     * cstate, distance (km), overall_total_rating (stars)}]}: the places of that category (and filter) within 50 km,
     * nearest first. GET /on/guide/{place}/{pid}/@{post}/d-only -> {"category_id", "details":{the place},
     * "rating":[summary], "review":{"review_details":{...}}}.
     */
    static Object guide(Request r) throws Exception {
        String[] parts = r.path.substring("/on/guide/".length()).split("/");
        if (parts.length >= 3 && parts[2].startsWith("@")) {
            JSONObject place = Backend.find("travel_places", "pid", parts[1]);
            if (place == null) return Backend.json("error", "No such place");
            int category = category(place.getString("category"));
            return Backend.json("category_id", category, "details", place,
                    "rating", TravelReviews.summary(category, place.getString("pid")),
                    "review", TravelReviews.listing(place.getString("pid"), "latest"));
        }
        if (parts.length != 2) return Backend.json("error", "Unknown guide page");
        double lat = Double.parseDouble(r.param("lat")), lng = Double.parseDouble(r.param("lng"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = Backend.list("travel_places");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (!p.getString("category").equals(parts[1])) continue;
            if (!r.param("advopt").isEmpty() && !p.getJSONArray("advopt").toString().contains(JSONObject.quote(r.param("advopt")))) continue;
            double km = km(lat, lng, Double.parseDouble(p.getString("gps_latitude")), Double.parseDouble(p.getString("gps_longtitude")));
            if (km > 50) continue;
            found.add(Backend.json("pid", p.getString("pid"), "post_name", p.getString("post_name"), "ctitle", p.getString("ctitle"),
                    "category", p.getString("category"), "ccity", p.getString("ccity"), "cstate", p.getString("cstate"),
                    "distance", Math.round(km * 10) / 10.0, "overall_total_rating", TravelReviews.stars(p.getString("pid"))));
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return Backend.json("result", new JSONArray(found));
    }

    static int category(String name) throws Exception {
        return Backend.data().getJSONObject("travel_categories").optInt(name, 6);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * GET app, method (favorite|report), action, target, value, aKey, platform. favorite: view ->
     * {"result":[{post_id, favorite_id, post_name, city, state, feature_img, category, ctitle}]}, favorite|unfavorite
     * -> {"success":"favourite"|"unfavourite"}. report: view -> {"result":[{post_id, report_description}]}, with a
     * target -> stores the value (a JSON text) as that user's report on the place -> {"success":"report"}.
     */
    static Object action(Request r) throws Exception {
        JSONObject user = Backend.find("users", "access_key", r.param("aKey"));
        if (user == null || r.param("aKey").isEmpty()) {
            // A key the server doesn't know (e.g. "null" before the dashboard saved it) has nothing to list.
            return r.param("action").equals("view") ? Backend.json("result", new JSONArray()) : Backend.json("error", "Invalid aKey");
        }
        String key = user.getString("access_key"), target = r.param("target");
        String list = r.param("method").equals("report") ? "travel_reports" : "travel_favourites";
        JSONArray rows = Backend.list(list);
        int mine = -1;
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!row.getString("access_key").equals(key)) continue;
            if (row.getString("post_id").equals(target)) mine = i;
            JSONObject place = Backend.find("travel_places", "pid", row.getString("post_id"));
            if (list.equals("travel_reports")) {
                result.put(Backend.json("post_id", row.getString("post_id"), "report_description", row.getString("report_description")));
            } else if (place != null) {
                result.put(Backend.json("post_id", place.getString("pid"), "favorite_id", row.getString("favorite_id"),
                        "post_name", place.getString("post_name"), "city", place.getString("ccity"), "state", place.getString("cstate"),
                        "feature_img", "https://localhost/img/travel-" + place.getString("pid") + "-", "category", place.getString("category"),
                        "ctitle", place.getString("ctitle")));
            }
        }
        if (r.param("action").equals("view")) return Backend.json("result", result);
        if (Backend.find("travel_places", "pid", target) == null) return Backend.json("error", "No such place");
        if (list.equals("travel_reports")) {
            new JSONObject(r.param("value").trim()).getJSONObject("array");
            if (mine >= 0) rows.remove(mine);
            rows.put(Backend.json("access_key", key, "post_id", target, "report_description", r.param("value").trim(),
                    "type", r.param("type").trim(), "date", Backend.now()));
            return Backend.json("success", "report");
        }
        if (r.param("action").equals("unfavorite")) {
            if (mine >= 0) rows.remove(mine);
            return Backend.json("success", "unfavourite");
        }
        if (mine < 0) rows.put(Backend.json("favorite_id", String.valueOf(Backend.nextId(list, "favorite_id")), "access_key", key, "post_id", target));
        return Backend.json("success", "favourite");
    }
}
