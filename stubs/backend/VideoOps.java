/*
 * Part of the backend stand-in (see Backend): the child-paradise videos of the seed's "videos"
 * table, and a small cover picture for each at its IMAGEPATH.
 */
package backend;

import org.json.JSONArray;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class VideoOps {

    static void register(Backend backend) {
        State state = backend.state;
        JSONArray videos = state.table("videos");
        for (int i = 0; i < videos.length(); i++) {
            state.files.put(videos.optJSONObject(i).optString("IMAGEPATH"), cover(Color.getHSBColor(i * 0.3f, 0.5f, 0.9f)));
        }
        backend.op("com.telnorix.parent.videogame.QueryVideoGameService", args -> videos);
    }

    private static byte[] cover(Color color) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 90; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
