// Stand-in for the app's backend, which can't be had here: the review module of travel places
// (review.php on the review host: rating types, summary, listing, review keys, write, reply, useful),
// the photo upload on the media host and the photos it serves, and the confirmation of a travel
// review (form ReviewApps).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers handlers with Backend that serve travel-place reviews out of in-memory JSON lists.
 * review.php merges the '_'-joined rInf/rVal name and value pairs with the plain parameters, then
 * answers info queries with a known rt (rating types per category, per-type rating totals and
 * counts, listings sorted newest or most useful) without a token; every other request needs a user
 * found by access_key. A mt=review call creates or returns the user's reviewKey and rtoken: a tp=6
 * write must send the reviewKey back as rk, and the upload handler checks both as rkey and rtoken.
 * Uploads are kept base64-encoded in travel_uploads, and the handler replies with the reviewImg[]
 * and thumbnailImg[] fragments; the photo handler serves an upload back by its path, or returns
 * Images.picture for a path that appears in the seed reviews. addReviewTravel sets company_id on a
 * stored review whose post_id and agent match the request, and a reply gets the review id times
 * 100 plus its position as its id.
 */
public final class TravelReviews {
    private TravelReviews() {}

    public static void register() {
        Backend.path("reviews.example", "/component/review/review.php", TravelReviews::review);
        Backend.form("ReviewApps", "addReviewTravel", TravelReviews::addReviewTravel);
        Backend.path("media.example", "/uploads3/imgUpload.php", TravelReviews::upload);
        for (String host : new String[] {"media.example", "storage.example", "storage.imagehost.example"}) {
            Backend.path(host, "/upload/", TravelReviews::photo);
        }
    }

    /**
     * review.php: the parameters come as rInf (names) and rVal (values), each joined with '_', or plain.
     * mt=info: rt=ratingType -> [{id, name}]; rt=detailsSummary -> summary; rt=detailsListing -> listing
     * (sort latest|useful). mt=review, tk -> {reviewKey, rtoken}. mt=update, action=post-review: tp=6 writes a
     * review (title, reviewContent, ratingType[], ratingValue[], reviewImg[], thumbnailImg[]; tk and rk must
     * match) -> {"result":{"review_id"}}; tp=3 replies to review id with reviewContent; tp=9 marks review id useful.
     * tz, where sent, is a whole number of minutes.
     */
    static Object review(Request r) throws Exception {
        if (r.has("tz") && !r.param("tz").matches("-?\\d+")) return Backend.json("error", "Invalid tz " + r.param("tz"));
        Map<String, String> p = new LinkedHashMap<>();
        String[] names = r.param("rInf").split("_"), values = r.param("rVal").split("_", names.length);
        for (int i = 0; i < names.length && i < values.length; i++) p.put(names[i], values[i]);
        for (String n : new String[] {"mt", "action", "tp", "id", "tk"}) if (r.has(n)) p.put(n, r.param(n));
        String mt = p.getOrDefault("mt", "");
        if (mt.equals("info")) {
            String rt = p.getOrDefault("rt", "");
            int category = Integer.parseInt(p.getOrDefault("ct", "0"));
            if (rt.equals("ratingType")) return types(category);
            if (rt.equals("detailsSummary")) return summary(category, p.get("id"));
            if (rt.equals("detailsListing")) return listing(p.get("id"), p.getOrDefault("sort", "latest"));
        }
        JSONObject user = Backend.find("users", "access_key", p.getOrDefault("tk", ""));
        if (user == null || p.getOrDefault("tk", "").isEmpty()) return Backend.json("error", "Invalid token");
        String key = user.getString("access_key");
        if (mt.equals("review")) {
            JSONObject k = Backend.find("travel_review_keys", "access_key", key);
            if (k == null) {
                k = Backend.json("access_key", key, "reviewKey", "rk" + UUID.randomUUID().toString().replace("-", ""),
                        "rtoken", UUID.randomUUID().toString());
                Backend.list("travel_review_keys").put(k);
            }
            return Backend.json("reviewKey", k.getString("reviewKey"), "rtoken", k.getString("rtoken"));
        }
        if (!mt.equals("update") || !p.getOrDefault("action", "").equals("post-review")) return Backend.json("error", "Unknown request");
        String tp = p.getOrDefault("tp", "");
        if (tp.equals("6")) {
            JSONObject k = Backend.find("travel_review_keys", "access_key", key);
            if (k == null || !k.getString("reviewKey").equals(p.get("rk"))) return Backend.json("error", "Invalid review key");
            if (Backend.find("travel_places", "pid", p.get("id")) == null) return Backend.json("error", "No such place");
            List<String> types = r.params("ratingType"), rates = r.params("ratingValue");
            JSONArray ratings = new JSONArray();
            for (int i = 0; i < types.size() && i < rates.size(); i++) {
                ratings.put(Backend.json("type", types.get(i), "value", Integer.parseInt(rates.get(i))));
            }
            if (r.encoded("title").isEmpty() || ratings.length() == 0) return Backend.json("error", "Title and ratings are required");
            long id = Backend.nextId("travel_reviews", "id");
            List<String> images = r.params("reviewImg"), thumbs = r.params("thumbnailImg");
            Backend.list("travel_reviews").put(Backend.json("id", id, "post_id", p.get("id"), "category", Integer.parseInt(p.get("ct")),
                    "agent", user.getString("agent"), "access_key", key, "firstname", user.getString("first_name"),
                    "lastname", user.getString("last_name"), "title", r.encoded("title"), "description", r.encoded("reviewContent"),
                    "company_id", "", "updated_date", Backend.now(), "ratings", ratings,
                    "image_url", images.isEmpty() ? "none" : new JSONArray(images),
                    "thumbnail_url", thumbs.isEmpty() ? "none" : new JSONArray(thumbs), "reply", new JSONArray(), "useful", new JSONArray()));
            return Backend.json("result", Backend.json("review_id", String.valueOf(id)));
        }
        JSONObject review = Backend.find("travel_reviews", "id", p.getOrDefault("id", ""));
        if (review == null) return Backend.json("error", "No such review");
        if (tp.equals("3")) {
            JSONArray replies = review.getJSONArray("reply");
            replies.put(Backend.json("id", review.getLong("id") * 100 + replies.length() + 1, "agent", user.getString("agent"),
                    "firstname", user.getString("first_name"), "lastname", user.getString("last_name"),
                    "description", r.param("reviewContent"), "updated_date", Backend.now()));
            return Backend.json("status", "OK");
        }
        if (tp.equals("9")) {
            if (!review.getJSONArray("useful").toString().contains(JSONObject.quote(key))) review.getJSONArray("useful").put(key);
            return Backend.json("status", "OK");
        }
        return Backend.json("error", "Unknown request");
    }

    static JSONArray types(int category) throws Exception {
        JSONArray t = Backend.data().getJSONObject("travel_rating_types").optJSONArray(String.valueOf(category));
        return t == null ? new JSONArray() : t;
    }

    /** [{review_type, category, rating_type, rating_type_desc, rating_total, rating_count, actual_rating_count}] of a place. */
    static JSONArray summary(int category, String pid) throws Exception {
        JSONArray types = types(category), out = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            String type = types.getJSONObject(i).getString("id");
            int total = 0, count = 0;
            for (JSONObject review : reviews(pid)) {
                JSONArray ratings = review.getJSONArray("ratings");
                for (int j = 0; j < ratings.length(); j++) {
                    if (ratings.getJSONObject(j).getString("type").equals(type)) {
                        total += ratings.getJSONObject(j).getInt("value");
                        count++;
                    }
                }
            }
            out.put(Backend.json("review_type", "6", "category", String.valueOf(category), "rating_type", Integer.parseInt(type),
                    "rating_type_desc", types.getJSONObject(i).getString("name"), "rating_total", total, "rating_count", count,
                    "actual_rating_count", count));
        }
        return out;
    }

    /** The place's average rating in stars (0 without reviews). */
    static double stars(String pid) throws Exception {
        int total = 0, count = 0;
        for (JSONObject review : reviews(pid)) {
            JSONArray ratings = review.getJSONArray("ratings");
            for (int j = 0; j < ratings.length(); j++, count++) total += ratings.getJSONObject(j).getInt("value");
        }
        return count == 0 ? 0 : Math.round(total / (double) count / 20 * 10) / 10.0;
    }

    /** {"review_details":{"count":N,"0":{...},...}}, newest first, or most useful first for sort "useful". */
    static JSONObject listing(String pid, String sort) throws Exception {
        List<JSONObject> list = reviews(pid);
        list.sort((a, b) -> b.optString("updated_date").compareTo(a.optString("updated_date")));
        if (sort.equals("useful")) list.sort((a, b) -> b.optJSONArray("useful").length() - a.optJSONArray("useful").length());
        JSONObject details = Backend.json("count", list.size());
        for (int i = 0; i < list.size(); i++) {
            JSONObject v = list.get(i);
            JSONArray replies = new JSONArray(), useful = new JSONArray();
            for (int j = 0; j < v.getJSONArray("reply").length(); j++) {
                JSONObject reply = v.getJSONArray("reply").getJSONObject(j);
                replies.put(Backend.json("id", reply.getLong("id"), "platform", 6, "review_type", 3, "foreign_id", v.getLong("id"),
                        "title", "", "description", reply.getString("description"), "ratings", "", "review_by", reply.getString("agent"),
                        "review_key", "", "review_role", "customer", "updated_date", reply.getString("updated_date"),
                        "firstname", reply.getString("firstname"), "lastname", reply.getString("lastname")));
            }
            for (int j = 0; j < v.getJSONArray("useful").length(); j++) useful.put(Backend.json("review_by", v.getJSONArray("useful").getString(j)));
            details.put(String.valueOf(i), Backend.json("id", v.getLong("id"), "review_type", 6, "foreign_id", Long.parseLong(pid),
                    "item_type", "t0409", "ratings", v.getJSONArray("ratings"), "title", v.getString("title"),
                    "description", v.getString("description"), "review_by", v.getString("agent"), "review_role", "customer",
                    "firstname", v.getString("firstname"), "lastname", v.getString("lastname"), "image_url", v.get("image_url"),
                    "thumbnail_url", v.get("thumbnail_url"), "company_id", v.getString("company_id"), "merchant_id", "", "status", "1",
                    "updated_date", v.getString("updated_date"), "num_useful", String.valueOf(useful.length()), "fi", "",
                    "reply", Backend.json("reply", replies, "useful", useful)));
        }
        return Backend.json("review_details", details);
    }

    private static List<JSONObject> reviews(String pid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = Backend.list("travel_reviews");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("post_id").equals(pid)) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** POST company_id, post_id, agent, review_id: ties the agent's new review of the place to the company. */
    static Object addReviewTravel(Request r) throws Exception {
        JSONObject review = Backend.find("travel_reviews", "id", r.param("review_id"));
        if (review == null || !review.getString("post_id").equals(r.param("post_id")) || !review.getString("agent").equals(r.param("agent"))) {
            return Backend.json("status", "ERR", "message", "No such review");
        }
        review.put("company_id", r.param("company_id"));
        return Backend.json("status", "OK", "message", "Review added");
    }

    /**
     * Multipart POST rtoken, fileUpload[] with rkey, filepath (upload/{pid}/review), target in the query: keeps
     * each photo under /{filepath}/{n}-{name}; the last line of the reply is {"reviewImg":"&reviewImg[]=path...",
     * "thumbnailImg":"&thumbnailImg[]=path..."}, the fragments the app appends to its review. A bad key or no
     * photo -> "Failed to upload Image(s)!".
     */
    static Object upload(Request r) throws Exception {
        JSONObject k = Backend.find("travel_review_keys", "reviewKey", r.param("rkey"));
        List<Request.Part> files = r.files("fileUpload");
        if (k == null || !k.getString("rtoken").equals(r.param("rtoken")) || files.isEmpty()
                || !r.param("filepath").equals("upload/" + r.param("target") + "/review")) {
            return "Failed to upload Image(s)!";
        }
        StringBuilder images = new StringBuilder(), thumbs = new StringBuilder();
        for (Request.Part f : files) {
            String n = String.valueOf(Backend.nextId("travel_uploads", "n"));
            String path = "/" + r.param("filepath") + "/" + n + "-" + f.filename.replace(' ', '_');
            Backend.list("travel_uploads").put(Backend.json("n", n, "path", path,
                    "content_type", f.contentType, "data", Base64.getEncoder().encodeToString(f.bytes)));
            images.append("&reviewImg[]=").append(path);
            thumbs.append("&thumbnailImg[]=").append(path);
        }
        return "Uploaded " + files.size() + " image(s)\n" + Backend.json("reviewImg", images.toString(), "thumbnailImg", thumbs.toString());
    }

    /** GET /upload/...: an uploaded photo, or a plain picture for the photos the seed data names. */
    static Object photo(Request r) throws Exception {
        JSONObject up = Backend.find("travel_uploads", "path", r.path);
        if (up != null) return Base64.getDecoder().decode(up.getString("data"));
        if (!Backend.data().getJSONArray("travel_reviews").toString().contains(JSONObject.quote(r.path))
                && !Backend.list("reviews").toString().contains(JSONObject.quote(r.path))) return null;
        return Images.picture(r.path);
    }
}
