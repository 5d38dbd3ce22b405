// Stand-in for the app's backend, which can't be had here: form HotelApps (company details, hotel list).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class HotelApps {
    private HotelApps() {}

    public static void register() {
        Backend.form("HotelApps", "companydetail", HotelApps::companyDetail);
        Backend.form("HotelApps", "hotellist", HotelApps::hotelList);
    }

    /** GET company_id -> {"status":"OK","result":{name, email, address, ..., introduction, slogan, terms_conditions}}. */
    static Object companyDetail(Request r) throws Exception {
        JSONObject c = Backend.company(r.param("company_id"));
        if (c == null) return Backend.json("status", "ERR", "error", "Invalid company id", "message", "Invalid company id");
        JSONObject result = copyWithout(c, "languages");
        return Backend.json("status", "OK", "result", result);
    }

    /**
     * POST company_id (query: optional view=alliance2 with search_by, state, city, lt, lg) ->
     * {"status":"OK","result":{"hotel_list":[hotel without its rooms, plus "price" = the lowest room price],
     * "hotel_location":[states], "hotel_location2":[states]}}. Alliance view lists every company's hotels,
     * filtered by state or city and nearest first.
     */
    static Object hotelList(Request r) throws Exception {
        boolean alliance = r.param("view").startsWith("alliance");
        String companyId = r.param("company_id");
        if (!alliance && Backend.company(companyId) == null) {
            return Backend.json("status", "ERR", "error", "Invalid company id", "message", "Invalid company id");
        }
        List<JSONObject> hotels = new ArrayList<>();
        Set<String> states = new LinkedHashSet<>();
        JSONArray all = Backend.list("hotels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject h = all.getJSONObject(i);
            if (!alliance && !companyId.equals(h.optString("company_id"))) continue;
            states.add(h.optString("state"));
            String by = r.param("search_by");
            if (alliance && by.equals("state") && !r.param("state").isEmpty() && !r.param("state").equalsIgnoreCase(h.optString("state"))) continue;
            if (alliance && by.equals("city") && !r.param("city").isEmpty() && !r.param("city").equalsIgnoreCase(h.optString("city"))) continue;
            hotels.add(h);
        }
        double lt = number(r.param("lt")), lg = number(r.param("lg"));
        if (alliance && (lt != 0 || lg != 0)) {
            hotels.sort((a, b) -> Double.compare(distance(a, lt, lg), distance(b, lt, lg)));
        }
        JSONArray list = new JSONArray();
        for (JSONObject h : hotels) {
            JSONObject out = copyWithout(h, "rooms");
            if (!out.has("company_id")) out.put("company_id", companyId);
            out.put("price", String.format(Locale.US, "%.2f", lowestPrice(h)));
            list.put(out);
        }
        JSONObject result = Backend.json("hotel_list", list, "hotel_location", new JSONArray(states), "hotel_location2", new JSONArray(states));
        return Backend.json("status", "OK", "result", result);
    }

    static double lowestPrice(JSONObject hotel) {
        JSONArray rooms = hotel.optJSONArray("rooms");
        double min = 0;
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            double p = rooms.optJSONObject(i).optDouble("price", 0);
            if (p > 0 && (min == 0 || p < min)) min = p;
        }
        return min;
    }

    static JSONObject copyWithout(JSONObject o, String... leaveOut) throws Exception {
        JSONObject copy = new JSONObject();
        Iterator<String> keys = o.keys();
        outer:
        while (keys.hasNext()) {
            String k = keys.next();
            for (String l : leaveOut) if (k.equals(l)) continue outer;
            copy.put(k, o.get(k));
        }
        return copy;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distance(JSONObject h, double lt, double lg) {
        double dLat = h.optDouble("latitude", 0) - lt, dLng = h.optDouble("longitude", 0) - lg;
        return dLat * dLat + dLng * dLng;
    }
}
