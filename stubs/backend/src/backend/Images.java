// Stand-in for the app's backend, which can't be had here: the pictures the seed data names
// (https://localhost/img/<name>.png), drawn as plain coloured PNGs so the screens have something to load.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public final class Images {
    private Images() {}

    public static void register() {
        Backend.path("localhost", "/img/", r -> picture(r.path));
    }

    /** A plain PNG whose colour comes from the path. */
    static byte[] picture(String path) throws java.io.IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
