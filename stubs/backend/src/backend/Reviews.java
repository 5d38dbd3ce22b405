// Stand-in for the app's backend, which can't be had here: the hotel side of the review service (review.php
// on api.example and ratings.example; its review keys, photo upload and photos are TravelReviews') and the
// booking's review link (bookingapps updateBookingReview).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Reviews {
    private Reviews() {}

    public static void register() {
        Backend.path("api.example", "/component/review/review.php", Reviews::review);
        Backend.path("ratings.example", "/component/review/review.php", Reviews::review);
        Backend.form("bookingapps", "updateBookingReview", Reviews::updateBookingReview);
    }

    /**
     * rInf names the packed fields and rVal holds their values, both joined by "_" (mt, rt, action, id, tk,
     * rk, ...). mt=info with rt=ratingType -> [{id, name}]; rt=detailsListing -> {"review_details":{"count":n,
     * "0":{...}}} for post id (rid: one review; search_user=1: only the tk user's); mt=update with
     * action=post-review (POST title, reviewContent, ratingType[], ratingValue[], reviewImg[], thumbnailImg[])
     * -> {"result":{"review_id"}}; mt=review (tk) -> the user's {"reviewKey","rtoken"}. tz, where sent, is a
     * whole number of minutes.
     */
    static Object review(Request r) throws Exception {
        if (r.has("tz") && !r.param("tz").matches("-?\\d+")) return Backend.json("error", "Invalid tz " + r.param("tz"));
        Map<String, String> f = new HashMap<>();
        String[] keys = r.param("rInf").split("_"), values = r.param("rVal").split("_", keys.length);
        for (int i = 0; i < keys.length && i < values.length; i++) f.put(keys[i], values[i]);
        String mt = f.containsKey("mt") ? f.get("mt") : r.param("mt");
        if (mt.equals("review")) return TravelReviews.review(r);
        if (mt.equals("info") && "ratingType".equals(f.get("rt"))) return Backend.list("review_rating_types");
        if (mt.equals("info") && "detailsListing".equals(f.get("rt"))) return details(r, f.get("id"));
        if (mt.equals("update") && "post-review".equals(f.get("action"))) return submit(r, f.get("id"), f.get("tk"), f.get("rk"));
        return Backend.json("error", "Unknown review request");
    }

    static Object details(Request r, String postId) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray all = Backend.list("reviews");
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (!v.optString("post_id").equals(postId)) continue;
            if (!r.param("rid").isEmpty() && !v.optString("id").equals(r.param("rid"))) continue;
            if (r.param("search_user").equals("1") && !v.optString("access_key").equals(r.param("tk"))) continue;
            JSONObject item = HotelApps.copyWithout(v, "access_key", "post_id");
            item.put("id", v.getInt("id"));
            item.put("review_type", 6);
            item.put("foreign_id", Integer.parseInt(postId));
            item.put("item_type", "hotel");
            if (item.optJSONArray("ratings") == null || item.getJSONArray("ratings").length() == 0) item.put("ratings", false);
            if (item.optJSONArray("image_url") == null || item.getJSONArray("image_url").length() == 0) {
                item.put("image_url", "none");
                item.put("thumbnail_url", "none");
            }
            out.put(String.valueOf(count++), item);
        }
        out.put("count", count);
        return Backend.json("review_details", out);
    }

    static Object submit(Request r, String postId, String accessKey, String reviewKey) throws Exception {
        JSONObject key = Backend.find("travel_review_keys", "access_key", accessKey == null ? "" : accessKey);
        if (key == null || !key.optString("reviewKey").equals(reviewKey)) return Backend.json("error", "Invalid review key");
        if (postId == null || Backend.find("hotel_details", "post_id", postId) == null) return Backend.json("error", "Invalid post");
        List<String> types = r.params("ratingType"), values = r.params("ratingValue");
        if (r.encoded("title").isEmpty() || r.encoded("reviewContent").isEmpty() || types.isEmpty() || types.size() != values.size()) {
            return Backend.json("error", "Title, review and every rating are needed");
        }
        JSONArray ratings = new JSONArray();
        for (int i = 0; i < types.size(); i++) ratings.put(Backend.json("type", types.get(i), "value", Integer.parseInt(values.get(i))));
        String id = String.valueOf(Backend.nextId("reviews", "id"));
        Backend.list("reviews").put(Backend.json("id", id, "post_id", postId, "access_key", accessKey, "title", r.encoded("title"),
                "description", r.encoded("reviewContent"), "ratings", ratings, "image_url", new JSONArray(r.params("reviewImg")),
                "thumbnail_url", new JSONArray(r.params("thumbnailImg")), "date", Backend.now()));
        return Backend.json("result", Backend.json("review_id", id));
    }

    /** POST company_id, hotel_id, booking_id, agent, review_id -> {"status":"OK"} once the booking holds the review. */
    static Object updateBookingReview(Request r) throws Exception {
        JSONObject b = Backend.find("bookings", "booking_id", r.param("booking_id"));
        if (b == null || !b.optString("agent").equals(r.param("agent"))) return Backend.json("status", "ERR", "message", "Invalid booking");
        if (Backend.find("reviews", "id", r.param("review_id")) == null) return Backend.json("status", "ERR", "message", "Invalid review");
        b.put("review_id", r.param("review_id"));
        return Backend.json("status", "OK", "message", "Review saved");
    }
}
