// Stand-in for the app's backend, which can't be had here: one hotel's details (HotelApps hoteldetail).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HotelDetail {
    private HotelDetail() {}

    public static void register() {
        Backend.form("HotelApps", "hoteldetail", HotelDetail::hotelDetail);
    }

    /**
     * POST company_id, hotel_id -> {"status":"OK","result":{the hotel's fields, "price" (lowest room price),
     * "room":[{room_id, name, description, price, feature_img, feature_img_2}], "gallery_img":[{folder_name,
     * folder_title, folder_img, img:[url]}], "post_id" (its review post), "terms_conditions" (the company's)}}.
     */
    static Object hotelDetail(Request r) throws Exception {
        JSONObject h = Backend.find("hotels", "hotel_id", r.param("hotel_id"));
        if (h == null || !h.optString("company_id").equals(r.param("company_id"))) {
            return Backend.json("status", "ERR", "error", "Invalid hotel id", "message", "Invalid hotel id");
        }
        JSONObject result = HotelApps.copyWithout(h, "rooms");
        result.put("price", String.format(java.util.Locale.US, "%.2f", HotelApps.lowestPrice(h)));
        JSONArray rooms = h.optJSONArray("rooms"), room = new JSONArray();
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject out = HotelApps.copyWithout(rooms.getJSONObject(i), "rates");
            out.put("price", String.format(java.util.Locale.US, "%.2f", out.optDouble("price")));
            room.put(out);
        }
        result.put("room", room);
        JSONObject extra = Backend.find("hotel_details", "hotel_id", h.optString("hotel_id"));
        result.put("gallery_img", extra == null ? new JSONArray() : extra.optJSONArray("gallery_img"));
        result.put("post_id", extra == null ? "" : extra.optString("post_id"));
        JSONObject company = Backend.company(h.optString("company_id"));
        result.put("terms_conditions", company == null ? "" : company.optString("terms_conditions"));
        return Backend.json("status", "OK", "result", result);
    }
}
