// Part of the studio server stand-in (see StudioServer): the ad settings (ads1), the cross
// promotion catalogue (crossad, updatecrossad) of /users.svc/Rest/ and the catalogue's images,
// served by GET /img/<id>.png as plain solid placeholders. Settings and catalogue come from Seed.
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class Promotion {
    static final List<String> clicks = new ArrayList<>();

    static void rest(String method, JSONObject in, JSONObject out) throws Exception {
        switch (method) {
            case "ads1": {
                Object[] ads = Seed.ads.get(in.getString("game") + "/" + in.getInt("f"));
                if (ads == null)
                    throw new StudioServer.Fail("No ad settings for " + in.getString("game"));
                out.put("t", ads[0]).put("f", ads[1]).put("list", new JSONArray((int[]) ads[2]));
                break;
            }
            case "crossad": {
                // the studio's other games; nothing new when the caller already has this stamp
                JSONArray list = new JSONArray();
                if (!Seed.crossStamp.equals(in.optString("stamp")))
                    for (String[] g : Seed.crossGames)
                        if (!g[1].equals(in.getString("code")))
                            list.put(new JSONObject().put("id", g[0]).put("url", g[1])
                                    .put("image", "http://s.gamestudio.example/img/" + g[0] + ".png"));
                out.put("list", list).put("stamp", Seed.crossStamp).put("reftime", 24);
                break;
            }
            case "updatecrossad":
                clicks.add(in.getString("code") + " " + in.getString("id"));
                break;
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }

    /** The catalogue image at the path, or null. */
    static byte[] image(String path) throws Exception {
        for (String[] g : Seed.crossGames)
            if (path.equals("/img/" + g[0] + ".png")) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D gr = img.createGraphics();
                gr.setColor(new Color(Integer.parseInt(g[2], 16)));
                gr.fillRect(0, 0, 48, 48);
                gr.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                return png.toByteArray();
            }
        return null;
    }
}
