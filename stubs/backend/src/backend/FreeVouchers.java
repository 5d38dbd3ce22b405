// Stand-in for the app's backend, which can't be had here: the free-voucher hosts the code names
// (vouchers.example/ios/ for a grabbed voucher and its redemption, offers.example for the offers
// site, storage.example/image/ for their pictures). Seed data: free_vouchers.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FreeVouchers {
    private FreeVouchers() {}

    public static void register() {
        Backend.path("vouchers.example", "/ios/view-voucher.php", FreeVouchers::view);
        Backend.path("vouchers.example", "/ios/redeem_voucher.php", FreeVouchers::redeem);
        Backend.path("offers.example", "/", FreeVouchers::offers);
        Backend.path("storage.example", "/image/", FreeVouchers::image);
    }

    /** A free voucher's picture, drawn as a plain coloured PNG. */
    static Object image(Request r) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 140, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((r.path.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int y = 0; y < 140; y++) for (int x = 0; x < 200; x++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Object view(Request r) throws Exception {
        JSONObject v = Backend.find("free_vouchers", "vid", r.param("vid"));
        if (v == null) return Backend.json("vou", new JSONArray(), "desc", new JSONArray());
        JSONObject vou = new JSONObject(v.toString());
        vou.remove("description");
        vou.remove("redeem_code");
        return Backend.json("vou", new JSONArray().put(vou), "desc", new JSONArray().put(Backend.json("description", v.optString("description"))));
    }

    /** The merchant's code redeems a grabbed voucher once, before it expires. */
    static Object redeem(Request r) throws Exception {
        JSONObject v = Backend.find("free_vouchers", "vid", r.param("fid"));
        if (v == null || !v.optString("redeem_code").equalsIgnoreCase(r.param("scode"))) return Backend.json("msg", "invalid code");
        if (v.optString("status").equals("redeem")) return Backend.json("msg", "redeem");
        if (v.optString("expired").compareTo(Backend.now().substring(0, 10)) < 0) return Backend.json("msg", "expired");
        v.put("status", "redeem");
        v.put("date_redeem", Backend.now());
        return Backend.json("msg", "success");
    }

    static Object offers(Request r) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><h1>Free vouchers</h1><ul>");
        JSONArray all = Backend.list("free_vouchers");
        for (int i = 0; i < all.length(); i++) {
            html.append("<li>").append(all.getJSONObject(i).optString("name")).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }
}
