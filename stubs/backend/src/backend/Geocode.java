// Stand-in for Google's reverse geocoding (maps.googleapis.com), which can't be had here: the place a
// point lies in is the city and state of the nearest hotel the seed data knows.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike Google's reverse geocoding, which answers a missing or invalid key with REQUEST_DENIED
 * and describes the address at the point itself, this stub ignores the key and returns one result:
 * the city, state and country of the nearest seed hotel.
 */
public final class Geocode {
    private Geocode() {}

    public static void register() {
        Backend.path("maps.googleapis.com", "/maps/api/geocode/json", Geocode::reverse);
    }

    /** GET latlng=lat,lng&key -> {"status","results":[{"address_components":[{"long_name","types":[..]}]}]}. */
    static Object reverse(Request r) throws Exception {
        String[] point = r.param("latlng").split(",");
        if (point.length != 2) return Backend.json("status", "INVALID_REQUEST", "error_message", "Invalid latlng");
        double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        JSONArray hotels = Backend.list("hotels");
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject h = hotels.getJSONObject(i);
            double d = Math.pow(h.getDouble("latitude") - lat, 2) + Math.pow(h.getDouble("longitude") - lng, 2);
            if (d < best) {
                best = d;
                nearest = h;
            }
        }
        if (nearest == null) return Backend.json("status", "ZERO_RESULTS", "results", new JSONArray());
        JSONArray components = new JSONArray()
                .put(Backend.json("long_name", nearest.getString("city"), "types", new JSONArray().put("locality").put("political")))
                .put(Backend.json("long_name", nearest.getString("state"), "types", new JSONArray().put("administrative_area_level_1").put("political")))
                .put(Backend.json("long_name", nearest.getString("country"), "types", new JSONArray().put("country").put("political")));
        return Backend.json("status", "OK", "results", new JSONArray().put(Backend.json("address_components", components)));
    }
}
