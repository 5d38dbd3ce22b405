// Stand-in for the app's backend, which can't be had here: form RequestApps (in-house amenity
// requests made after scanning a room's QR code).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class RequestApps {
    private RequestApps() {}

    public static void register() {
        Backend.form("RequestApps", "checkKey", RequestApps::checkKey);
        Backend.form("RequestApps", "complimentaryList", RequestApps::complimentaryList);
        Backend.form("RequestApps", "addRequest", RequestApps::addRequest);
        Backend.form("RequestApps", "requestDetail", RequestApps::requestDetail);
        Backend.form("RequestApps", "cancelRequest", RequestApps::cancelRequest);
    }

    /** Whether hotel_id, room_no and qr_key name a room QR of the company. */
    static boolean validKey(Request r) {
        JSONObject hotel = Backend.find("hotels", "hotel_id", r.param("hotel_id"));
        if (hotel == null || !hotel.optString("company_id").equals(r.param("company_id"))) return false;
        JSONArray keys = Backend.list("room_qr_keys");
        for (int i = 0; i < keys.length(); i++) {
            JSONObject k = keys.optJSONObject(i);
            if (k.optString("hotel_id").equals(r.param("hotel_id")) && k.optString("room_no").equals(r.param("room_no"))
                    && k.optString("qr_key").equals(r.param("qr_key"))) return true;
        }
        return false;
    }

    /** POST company_id, hotel_id, room_no, qr_key, agent -> {"result":{"status":"OK"}} or {"error_message"}. */
    static Object checkKey(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return Backend.json("error_message", "Please sign in to request amenities.");
        if (!validKey(r)) return Backend.json("error_message", "This QR code is not valid. Please scan the QR code in your room.");
        return Backend.json("result", Backend.json("status", "OK"));
    }

    /** POST company_id, hotel_id[, agent] -> {"result":[{comp_id, name, feature_img, price, max}]} or {"error"}. */
    static Object complimentaryList(Request r) throws Exception {
        JSONObject hotel = Backend.find("hotels", "hotel_id", r.param("hotel_id"));
        if (hotel == null || !hotel.optString("company_id").equals(r.param("company_id"))) return Backend.json("error", "Invalid hotel");
        JSONArray result = new JSONArray();
        JSONArray all = Backend.list("complimentaries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("hotel_id").equals(r.param("hotel_id"))) {
                result.put(Backend.json("comp_id", c.optString("comp_id"), "name", c.optString("name"),
                        "feature_img", c.optString("feature_img"), "price", c.optDouble("price", 0), "max", c.optInt("max")));
            }
        }
        return Backend.json("result", result);
    }

    /**
     * The comp_id[]/qty[] pairs of a request as [{comp_id, name, feature_img, price, quantity}]; null
     * when an item is not the hotel's, a quantity is not above 0 or exceeds the item's max (0: no max).
     */
    static JSONArray items(Request r, String hotelId) throws Exception {
        List<String> ids = r.params("comp_id"), qtys = r.params("qty");
        if (ids.size() != qtys.size()) return null;
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject c = Backend.find("complimentaries", "comp_id", ids.get(i));
            int qty;
            try {
                qty = Integer.parseInt(qtys.get(i));
            } catch (NumberFormatException e) {
                return null;
            }
            if (c == null || !c.optString("hotel_id").equals(hotelId) || qty <= 0 || c.optInt("max") > 0 && qty > c.optInt("max")) return null;
            out.put(Backend.json("comp_id", c.optString("comp_id"), "name", c.optString("name"),
                    "feature_img", c.optString("feature_img"), "price", c.optDouble("price", 0), "quantity", qty));
        }
        return out;
    }

    /** POST agent, company_id, hotel_id, room_no, qr_key, comp_id[]/qty[] -> {"result":{"request_id"}} or {"error_message"}. */
    static Object addRequest(Request r) throws Exception {
        if (Backend.user(r.param("agent")) == null) return Backend.json("error_message", "Please sign in to request amenities.");
        if (!validKey(r)) return Backend.json("error_message", "This QR code is not valid. Please scan the QR code in your room.");
        JSONArray items = items(r, r.param("hotel_id"));
        if (items == null) return Backend.json("error_message", "Invalid item or quantity");
        if (items.length() == 0) return Backend.json("error_message", "Please choose at least one item.");
        String now = Backend.now(), id = String.valueOf(Backend.nextId("amenity_requests", "request_id"));
        Backend.list("amenity_requests").put(Backend.json("request_id", id, "agent", r.param("agent"),
                "company_id", r.param("company_id"), "hotel_id", r.param("hotel_id"), "room_no", r.param("room_no"),
                "status", "pending", "date_insert", now, "date_update", now, "complimentary", items));
        return Backend.json("result", Backend.json("request_id", id));
    }

    /** The agent's request with this request_id, or null. */
    static JSONObject request(Request r) {
        JSONObject q = Backend.find("amenity_requests", "request_id", r.param("request_id"));
        return q != null && q.optString("agent").equals(r.param("agent")) ? q : null;
    }

    /** POST request_id, agent -> {"result":{request_id, status, room_no, complimentary:[..]}} or {"error"}. */
    static Object requestDetail(Request r) throws Exception {
        JSONObject q = request(r);
        if (q == null) return Backend.json("error", "Request not found");
        return Backend.json("result", Backend.json("request_id", q.optString("request_id"), "status", q.optString("status"),
                "room_no", q.optString("room_no"), "complimentary", q.getJSONArray("complimentary")));
    }

    /** POST request_id, agent: a pending or seen request becomes cancelled -> {"result":{"status":"OK"}} or {"error_message"}. */
    static Object cancelRequest(Request r) throws Exception {
        JSONObject q = request(r);
        if (q == null) return Backend.json("error_message", "Request not found");
        if (!q.optString("status").matches("pending|seen")) return Backend.json("error_message", "This request can no longer be cancelled.");
        q.put("status", "cancelled");
        q.put("date_update", Backend.now());
        return Backend.json("result", Backend.json("status", "OK"));
    }

    /** The agent's requests, latest first, as chatList's qr_request rows. */
    static JSONArray history(String agent) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        JSONArray all = Backend.list("amenity_requests");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("agent").equals(agent)) mine.add(all.getJSONObject(i));
        }
        mine.sort((a, b) -> b.optString("date_update").compareTo(a.optString("date_update")));
        JSONArray out = new JSONArray();
        for (JSONObject q : mine) {
            out.put(Backend.json("request_id", q.optString("request_id"), "date_insert", q.optString("date_insert"),
                    "date_update", q.optString("date_update"), "status", q.optString("status"), "room_no", q.optString("room_no"),
                    "hotel", Backend.json("hotel_id", q.optString("hotel_id"), "name", ChatApps.hotelName(q.optString("hotel_id")))));
        }
        return out;
    }
}
