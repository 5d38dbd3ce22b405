// Stand-in for the app's backend, which can't be had here: the review service (review.php on
// api.example and ratings.example), its photo upload (media.example imgUpload.php, photos served back
// under media.example/upload/) and the booking's review link (bookingapps updateBookingReview).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Reviews {
    private Reviews() {}

    /** Uploaded photos by path; the state keeps only their paths (in "review_uploads"). */
    private static final Map<String, byte[]> photos = new HashMap<>();

    public static void register() {
        Backend.path("api.example", "/component/review/review.php", Reviews::review);
        Backend.path("ratings.example", "/component/review/review.php", Reviews::review);
        Backend.path("media.example", "/uploads3/imgUpload.php", Reviews::upload);
        Backend.path("media.example", "/upload/", Reviews::photo);
        Backend.form("bookingapps", "updateBookingReview", Reviews::updateBookingReview);
    }

    /**
     * rInf names the packed fields and rVal holds their values, both joined by "_" (mt, rt, action, id, tk,
     * rk, ...). mt=info with rt=ratingType -> [{id, name}]; rt=detailsListing -> {"review_details":{"count":n,
     * "0":{...}}} for post id (rid: one review; search_user=1: only the tk user's); mt=update with
     * action=post-review (POST title, reviewContent, ratingType[], ratingValue[], reviewImg[], thumbnailImg[])
     * -> {"result":{"review_id"}}; mt=review (tk) -> {"reviewKey","rtoken"}. tz, where sent, is a whole
     * number of minutes.
     */
    static Object review(Request r) throws Exception {
        if (r.has("tz") && !r.param("tz").matches("-?\\d+")) return Backend.json("error", "Invalid tz " + r.param("tz"));
        Map<String, String> f = new HashMap<>();
        String[] keys = r.param("rInf").split("_"), values = r.param("rVal").split("_", keys.length);
        for (int i = 0; i < keys.length && i < values.length; i++) f.put(keys[i], values[i]);
        String mt = f.containsKey("mt") ? f.get("mt") : r.param("mt");
        if (mt.equals("review")) return reviewKey(r);
        if (mt.equals("info") && "ratingType".equals(f.get("rt"))) return Backend.list("review_rating_types");
        if (mt.equals("info") && "detailsListing".equals(f.get("rt"))) return details(r, f.get("id"));
        if (mt.equals("update") && "post-review".equals(f.get("action"))) return submit(r, f.get("id"), f.get("tk"), f.get("rk"));
        return Backend.json("error", "Unknown review request");
    }

    static Object reviewKey(Request r) throws Exception {
        JSONObject user = Backend.find("users", "access_key", r.param("tk"));
        if (r.param("tk").isEmpty() || user == null) return Backend.json("error", "Invalid token");
        long n = Backend.nextId("review_keys", "reviewKey");
        JSONObject key = Backend.json("reviewKey", "RK" + n, "rtoken", "RT" + n + "-" + Long.toHexString(System.nanoTime()),
                "access_key", r.param("tk"), "company_id", r.param("company_id"));
        Backend.list("review_keys").put(key);
        return Backend.json("reviewKey", key.getString("reviewKey"), "rtoken", key.getString("rtoken"));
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
        JSONObject key = Backend.find("review_keys", "reviewKey", reviewKey == null ? "" : reviewKey);
        if (key == null || !key.optString("access_key").equals(accessKey)) return Backend.json("error", "Invalid review key");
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

    /**
     * Multipart POST (query rq=upload, rkey, target, filepath; field rtoken; files fileUpload[]) -> last line
     * {"reviewImg":"&reviewImg[]=path...","thumbnailImg":"&thumbnailImg[]=path..."}, ready to append to the
     * review's body; "Failed to upload Image(s)!" when the key, token or files are wrong.
     */
    static Object upload(Request r) throws Exception {
        JSONObject key = Backend.find("review_keys", "reviewKey", r.param("rkey"));
        // The travel reviews' keys (TravelReviews) upload to the same place.
        if (key == null) key = Backend.find("travel_review_keys", "reviewKey", r.param("rkey"));
        List<Request.Part> files = r.files("fileUpload");
        if (key == null || !key.optString("rtoken").equals(r.param("rtoken")) || files.isEmpty()) return "Failed to upload Image(s)!";
        StringBuilder images = new StringBuilder(), thumbnails = new StringBuilder();
        for (Request.Part p : files) {
            if (p.bytes.length == 0 || p.bytes.length > 2_000_000) return "Failed to upload Image(s)!";
            String path = "/" + r.param("filepath") + "/" + Backend.nextId("review_uploads", "n") + "-" + p.filename;
            Backend.list("review_uploads").put(Backend.json("n", String.valueOf(Backend.nextId("review_uploads", "n")), "path", path, "target", r.param("target")));
            photos.put(path, p.bytes);
            images.append("&reviewImg[]=").append(path);
            thumbnails.append("&thumbnailImg[]=").append(path);
        }
        return Backend.json("reviewImg", images.toString(), "thumbnailImg", thumbnails.toString()).toString();
    }

    /** An uploaded photo, or for a path a review names a plain coloured PNG. */
    static Object photo(Request r) throws Exception {
        byte[] stored = photos.get(r.path);
        if (stored != null) return stored;
        JSONObject travel = Backend.find("travel_uploads", "path", r.path);
        if (travel != null) return java.util.Base64.getDecoder().decode(travel.getString("data"));
        String quoted = JSONObject.quote(r.path);
        if (!Backend.list("reviews").toString().contains(quoted) && !Backend.list("travel_reviews").toString().contains(quoted)) return null;
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((r.path.hashCode() & 0xff) / 255f, 0.4f, 0.8f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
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
